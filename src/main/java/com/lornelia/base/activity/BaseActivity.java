/*
 * Gives each screen a fixed start-up order in onCreate: the optional fade transition, then the
 * layout, then findViews and initViews, so subclasses can rely on the layout existing when they
 * look up views. One lazily created PromptDialog serves loading, error and retry prompts.
 * showLoadingDialog creates or resets it, and showPrompt reuses it by switching it to the error
 * type. The optional loading target view is hidden while loading and shown again by hideloading.
 */
package com.lornelia.base.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.lornelia.base.BaseView;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.ui.dialog.prompt.PromptDialog;
import com.lornelia.gamestream.core.utils.ToastUtil;

/**
 * Base of the library's screens: sets the layout, finds and sets up the views, and shows loading,
 * errors and toasts with a shared PromptDialog.
 */
public abstract class BaseActivity extends AppCompatActivity implements BaseView {
    /**
     * Created on the first showLoadingDialog and reused after that; it stays null until then,
     * which callers of getLoadingDialog must allow for.
     */
    private PromptDialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses opt in to the fade by overriding toggleOverridePendingTransition to return
        // true.
        if (toggleOverridePendingTransition()) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        setContentView(getLayoutId());
        findViews();
        initViews();
    }

    protected abstract int getLayoutId();

    protected abstract void findViews();

    protected abstract void initViews();

    /**
     * The view that loading and error states stand in for.
     */
    protected View getLoadingTargetView() {
        // Null by default, so showloading and hideloading only toggle the dialog, and a retry
        // listener receives a null view.
        return null;
    }

    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    public PromptDialog getLoadingDialog() {
        return loadingDialog;
    }

    @Override
    public void showloading(String message) {
        View target = getLoadingTargetView();
        if (target != null) {
            target.setVisibility(View.INVISIBLE);
        }
        // A null message falls back to the generic loading text; an empty one is shown as it is.
        showLoadingDialog(message == null ? getString(R.string.dl_loading) : message);
    }

    @Override
    public void hideloading() {
        View target = getLoadingTargetView();
        if (target != null) {
            target.setVisibility(View.VISIBLE);
        }
        hideLoadingDialog();
    }

    @Override
    public void showError(String str, final View.OnClickListener listener) {
        // Null or empty text falls back to the server-busy message.
        showPrompt(str == null || str.isEmpty() ? getString(R.string.dl_the_server_is_busy) : str, listener);
    }

    @Override
    public void showNetError(String str, View.OnClickListener listener) {
        showPrompt(str == null || str.isEmpty() ? getString(R.string.dl_exception_msg_net_error) : str, listener);
    }

    private void showPrompt(String message, final View.OnClickListener retry) {
        // Makes sure the dialog exists and is showing, and clears any earlier confirm listener,
        // before it is turned into an error prompt.
        showLoadingDialog(null);
        loadingDialog.setContentText(message);
        loadingDialog.changePromptType(PromptDialog.ERROR_TYPE);
        loadingDialog.setConfirmListener(new PromptDialog.OnPromptClickListener() {
            @Override
            public void onClick(PromptDialog dialog) {
                dialog.dismiss();
                if (retry != null) {
                    // The retry listener gets the loading target view, which is null unless the
                    // subclass overrides getLoadingTargetView.
                    retry.onClick(getLoadingTargetView());
                }
            }
        });
    }

    @Override
    public void showLoadingDialog(String title) {
        if (loadingDialog == null) {
            loadingDialog = new PromptDialog(this, PromptDialog.PROGRESS_TYPE);
        }
        // Clears a retry listener left by an earlier error prompt, so confirming the progress
        // dialog does not trigger it.
        loadingDialog.setConfirmListener(null);
        loadingDialog.setContentText(title);
        loadingDialog.changePromptType(PromptDialog.PROGRESS_TYPE);
        // No dialog is shown once the activity is finishing; a dialog that is already visible just
        // has its text and type changed.
        if (!loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showToast(String str) {
        ToastUtil.getInstance().show(str);
    }
}
