// Stand-in for the KF5 help-desk SDK's presenter factory, handed to PresenterLoader.
package com.kf5.sdk.system.mvp.presenter;

public interface PresenterFactory<P extends BasePresenter> {
    P create();
}
