// Stand-in for the KF5 help-desk SDK's presenter loader: a support Loader that creates the screen's
// presenter once and keeps it across configuration changes.
package com.kf5.sdk.system.mvp.presenter;

import android.content.Context;
import android.support.v4.content.Loader;

public class PresenterLoader<P extends BasePresenter> extends Loader<P> {
    private final PresenterFactory<P> factory;
    private P presenter;

    public PresenterLoader(Context context, PresenterFactory<P> factory) {
        super(context);
        this.factory = factory;
    }

    @Override
    protected void onStartLoading() {
        if (presenter == null) {
            forceLoad();
        } else {
            deliverResult(presenter);
        }
    }

    @Override
    protected void onForceLoad() {
        presenter = factory.create();
        deliverResult(presenter);
    }

    @Override
    protected void onReset() {
        presenter = null;
    }
}
