/*
 * Gives pages a common way to report to the user. Short messages go to DLSnackbar, anchored on the
 * page's view or, failing that, on the activity's window. Prompts use one PromptDialog that is
 * replaced on each showPrompt and dismissed when the view is destroyed. setUserVisibleHint
 * forwards changes to onUserVisibleChanged only once the view exists, and the loading methods do
 * nothing unless a page overrides them.
 */
package com.lornelia.cloud.core.base;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lornelia.base.widget.dlsnakbar.DLSnackbar;
import com.lornelia.gamestream.core.ui.dialog.prompt.PromptDialog;

/**
 * Page base: the View2 prompt calls for a page inside a screen, messages as snackbars, and a hook
 * for when the page becomes visible to the user.
 */
public class BaseFragment extends Fragment {

    /**
     * Holds only the latest prompt; showPrompt dismisses the previous one before making a new one,
     * so at most one is open.
     */
    private PromptDialog promptDialog;

    /**
     * Called when the page is shown to or hidden from the user once its views exist.
     */
    protected void onUserVisibleChanged(boolean readyNow) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before the view exists the hint is still stored by super, but the hook is skipped, and
        // this class does not deliver that state later.
        if (getView() != null) {
            onUserVisibleChanged(isVisibleToUser);
        }
    }

    /**
     * Pages with their own loading overlay override these two.
     */
    public void showLoading(String msg) {
    }

    public void hideLoading() {
    }

    /**
     * type: 0 plain, 1 success, 2 error; duration as DLSnackbar's.
     */
    public void showSnackbar(String msg, int type, int duration) {
        // Tries the page's view first, then the activity's decor view; with neither, for example
        // after the page is detached, nothing is shown.
        View anchor = getView() != null ? getView() : getActivity() != null ? getActivity().getWindow().getDecorView() : null;
        if (anchor != null) {
            DLSnackbar.make(anchor, msg, duration).setPreDefinedStyle(type).show();
        }
    }

    public void showMessage(String msg) {
        showSnackbar(msg, 0, -1);
    }

    public void showWarning(String msg) {
        showSnackbar(msg, 2, -1);
    }

    public void showError(String msg) {
        showSnackbar(msg, 2, -1);
    }

    public void setPromptTitle(String title) {
        showSnackbar(title, 0, -1);
    }

    public void showPrompt(String msg, final View.OnClickListener clickListener) {
        hidePrompt();
        // With no context the page is detached: the old prompt has still been closed, but no new
        // one appears.
        if (getContext() == null) {
            return;
        }
        promptDialog = new PromptDialog(getContext(), PromptDialog.NORMAL_TYPE);
        promptDialog.setContentText(msg).setConfirmListener(new PromptDialog.OnPromptClickListener() {
            @Override
            public void onClick(PromptDialog dialog) {
                dialog.dismiss();
                if (clickListener != null) {
                    // The listener gets the page's view, which is null if the view is already
                    // gone.
                    clickListener.onClick(getView());
                }
            }
        });
        promptDialog.show();
    }

    public PromptDialog getPromptDialog() {
        return promptDialog;
    }

    public void showConfirm(String msg, View.OnClickListener clickListener) {
        showPrompt(msg, clickListener);
    }

    public void dismissPrompt() {
        hidePrompt();
    }

    public void hidePrompt() {
        if (promptDialog != null && promptDialog.isShowing()) {
            promptDialog.dismiss();
        }
    }

    public void hideSoftInput() {
        Activity activity = getActivity();
        View focus = activity != null ? activity.getCurrentFocus() : null;
        // Hides the keyboard through the focused view's window token; with no focused view there
        // is nothing to hide.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * The page is left for another one: the keyboard goes away with it.
     */
    protected void onLeave() {
        hideSoftInput();
    }

    @Override
    public void onDestroyView() {
        // Closed before the view goes, so the dialog does not outlive the page.
        hidePrompt();
        super.onDestroyView();
    }
}
