/*
 * Pairs the test-server view and presenter types; the presenter adds a check for whether its view
 * still exists.
 */
package com.lornelia.cloud.app.testserver;

import com.lornelia.cloud.core.mvp.Presenter;
import com.lornelia.cloud.core.mvp.View2;

public interface TestServerContract {

    interface TestServerView extends View2<TestServerPresenter> {}
    interface TestServerPresenter extends Presenter {
        boolean isViewAttached();
    }
}
