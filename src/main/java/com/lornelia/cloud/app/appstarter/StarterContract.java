/*
 * Declares a start-screen view with no extra methods and a presenter that loads the splash banner
 * and reports the launch.
 */
package com.lornelia.cloud.app.appstarter;

import com.lornelia.cloud.core.mvp.Presenter;
import com.lornelia.cloud.core.mvp.View2;

public interface StarterContract {
    interface StarterView extends View2<StarterPresenter> {

    }

    interface StarterPresenter extends Presenter {
        void loadBanner();
        void reportLaunch();
    }
}
