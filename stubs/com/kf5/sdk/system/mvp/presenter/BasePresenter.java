// Stand-in for the KF5 help-desk SDK's presenter base: holds the screen (view) it works for.
package com.kf5.sdk.system.mvp.presenter;

public class BasePresenter<V> {
    protected V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }
}
