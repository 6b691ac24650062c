package com.lornelia.cloud.app.testserver;

import com.lornelia.cloud.core.mvp.View2;

import java.lang.ref.WeakReference;

public class TestServerPresenterImpl implements TestServerContract.TestServerPresenter {

    private TestServerContract.TestServerView view;
    private WeakReference<TestServerContract.TestServerView> viewRef;

    /**
     * Registers itself on the view, so constructing this object is what wires the view to its
     * presenter.
     */
    public TestServerPresenterImpl(TestServerContract.TestServerView view) {
        this.view = view;
        // The strong field above also holds the view, so the weak reference alone does not let it
        // be collected.
        viewRef = new WeakReference<>(this.view);
        this.view.setPresenter(this);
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
        // False when no reference exists or the referenced view has been cleared.
        return viewRef != null && viewRef.get() != null;
    }
}
