/*
 * Provides the base for screens. onCreate calls super, then sets the layout and binds ButterKnife
 * views if getLayoutId is not 0, and only then calls initData. The class owns at most one loading
 * dialog and one error dialog: the loading dialog is reused, and the error dialog is replaced on
 * each call. onDestroy closes both before the activity goes away. showRetry is a plain alias of
 * showNetworkError.
 */
package com.lornelia.cloud.core.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import butterknife.ButterKnife;

import com.lornelia.base.widget.dlsnakbar.DLSnackbar;
import com.lornelia.cloud.wiget.dialog.LoadingDialog;
import com.lornelia.cloud.wiget.dialog.MessageDialog2;

/**
 * Screen base: sets the layout, binds its views (before any subclass onCreate code runs past
 * super.onCreate), then hands over to initData. Shows loading, error and retry states.
 */
public abstract class BaseAppCompatActivity extends AppCompatActivity {

    /**
     * Created on the first show, then reused, with only its message changed on later calls.
     */
    private LoadingDialog loadingDialog;
    /**
     * A new dialog is made for each error shown. This field keeps the latest one so it can be
     * dismissed.
     */
    private MessageDialog2 statusDialog;

    protected abstract int getLayoutId();

    /**
     * The part of the screen that errors are shown over.
     */
    protected abstract View getLoadingTarget();

    protected abstract void initData(@Nullable Bundle savedInstanceState);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A layout id of 0 skips both setContentView and binding, so bound fields stay null.
        // initData still runs either way.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
            ButterKnife.bind(this);
        }
        initData(savedInstanceState);
    }

    /**
     * The network state changed (AppStateObserver); screens that reload on it override this.
     */
    public void onDataRefresh(int state) {
    }

    public void showLoading(boolean show, String msg) {
        // The hide path is checked before isFinishing, so a dialog can still be closed during
        // teardown, as onDestroy does.
        if (!show) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            return;
        }
        // No dialog is shown on a finishing activity, whose window is going away.
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        // The message is updated even when the dialog is already showing, so repeated calls only
        // change the text.
        loadingDialog.setMessage(msg);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void showNetworkError(boolean show, String msg, final View.OnClickListener listener) {
        // Dismissing first keeps at most one error dialog on screen. A call with show false only
        // closes it.
        if (statusDialog != null && statusDialog.isShowing()) {
            statusDialog.dismiss();
        }
        if (!show || isFinishing()) {
            return;
        }
        statusDialog = MessageDialog2.show(this, msg, new MessageDialog2.OnConfirmListener() {
            @Override
            public void onConfirm() {
                if (listener != null) {
                    // The listener gets the loading target as its view, which may be null.
                    listener.onClick(getLoadingTarget());
                }
            }
        });
    }

    public void showRetry(boolean show, String msg, View.OnClickListener listener) {
        showNetworkError(show, msg, listener);
    }

    public void showError(String msg) {
        View target = getLoadingTarget();
        // When the screen has no loading target, the snackbar attaches to the window's decor view
        // instead.
        DLSnackbar.make(target != null ? target : getWindow().getDecorView(), msg, -1).setPreDefinedStyle(2).show();
    }

    public void hideKeyboard() {
        View focus = getCurrentFocus();
        // The keyboard is hidden through a focused view's window token. With nothing focused, the
        // call does nothing.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * The first page of a screen: back leaves the screen. Pages put over it with replaceFragment
     * go on the back stack.
     */
    public void addFragment(int containerId, Fragment fragment, String tag) {
        // commitAllowingStateLoss lets this run even after onSaveInstanceState, at the cost that
        // the change can be lost if state is restored.
        getSupportFragmentManager().beginTransaction().add(containerId, fragment, tag)
                .commitAllowingStateLoss();
    }

    public void replaceFragment(int containerId, Fragment fragment, String tag) {
        // The tag also names the back-stack entry, so back undoes this replace and brings the
        // previous page back.
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment, tag)
                .addToBackStack(tag).commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        // Both dialogs are dismissed before super.onDestroy, so neither outlives the activity's
        // window.
        showLoading(false, null);
        showNetworkError(false, null, null);
        super.onDestroy();
    }
}
