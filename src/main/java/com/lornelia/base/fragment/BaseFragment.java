/*
 * Adapts BaseLazyloadFragment to BaseView by giving the loading, error, dialog and toast callbacks
 * empty bodies, so nothing is shown unless a subclass overrides them.
 */
package com.lornelia.base.fragment;

import android.view.View;

import com.lornelia.base.BaseView;

public abstract class BaseFragment extends BaseLazyloadFragment implements BaseView {

    @Override
    public void showloading(String message) {

    }

    @Override
    public void hideloading() {

    }

    @Override
    public void showError(String str, View.OnClickListener listener) {

    }

    @Override
    public void showLoadingDialog(String title) {

    }

    @Override
    public void hideLoadingDialog() {

    }

    @Override
    public void showToast(String str) {

    }

    @Override
    public void showNetError(String str, View.OnClickListener listener) {

    }
}
