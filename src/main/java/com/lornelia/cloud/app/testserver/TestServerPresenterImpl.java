/*
 * Test-server presenter that holds its view only through a weak reference, so holding the
 * presenter does not keep the view alive. The constructor registers it with the view.
 */
package com.lornelia.cloud.app.testserver;

import com.lornelia.cloud.core.mvp.View2;

import java.lang.ref.WeakReference;

public class TestServerPresenterImpl implements TestServerContract.TestServerPresenter {

    private WeakReference<TestServerContract.TestServerView> viewRef;

    public TestServerPresenterImpl(TestServerContract.TestServerView view) {
        viewRef = new WeakReference<>(view);
        view.setPresenter(this);
    }
    @Override
    public View2 getView() {
        return viewRef.get();
    }

    @Override
    public void bind() {

    }

    @Override
    public void unbind() {

    }

    @Override
    public boolean isViewAttached() {
        // False once the view has been garbage-collected.
        return viewRef != null && viewRef.get() != null;
    }
}
