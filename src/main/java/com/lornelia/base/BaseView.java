package com.lornelia.base;

import android.view.View;

/**
 * What every screen of the library can show: loading, errors, a loading dialog and toasts.
 */
public interface BaseView {
    void showloading(String message);

    void hideloading();

    /**
     * listener runs when the user confirms the error, for a retry; it may be null.
     */
    void showError(String str, View.OnClickListener listener);

    void showLoadingDialog(String title);

    void hideLoadingDialog();

    void showToast(String str);

    void showNetError(String str, View.OnClickListener listener);
}
