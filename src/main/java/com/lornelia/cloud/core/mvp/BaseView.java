/*
 * View side of the MVP pair, typed by the presenter it receives through setPresenter, and offering
 * the presenter a context and a way to end loading.
 */
package com.lornelia.cloud.core.mvp;

import android.content.Context;

/**
 * A screen the presenter talks to. The presenter hands itself over with setPresenter.
 */
public interface BaseView<P> {

    void setPresenter(P presenter);

    Context getContext();

    void hideLoading();
}
