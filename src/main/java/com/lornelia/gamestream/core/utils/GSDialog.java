/*
 * Shows PromptDialogs from any thread by posting a GSDialog runnable to the activity's UI thread.
 * Each shown dialog stays in the static rundownDialogs list until its confirm button removes it,
 * so closeDialogs can dismiss every dialog still open. A dialog created with endAfterDismiss also
 * finishes its activity when confirmed.
 */
package com.lornelia.gamestream.core.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import com.lornelia.base.db.SPController;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.ui.dialog.prompt.PromptDialog;

import java.util.ArrayList;

public class GSDialog implements Runnable {
    private static final String TAG = GSDialog.class.getSimpleName();


    public static final int KEY_SHUTDOWN_RESTART_CLICKED = 0x1;

    // Collection of all rundown/stackable dialogs
    private static final ArrayList<GSDialog> rundownDialogs = new ArrayList<>();
    private static OnDialogClickListener mListener;
    private final Activity mActivity;
    private String mTitle;
    private String mMessage;
    private PromptDialog mPromptDialog;
    private final boolean endAfterDismiss;
    private int mPromptType = 0;

    private GSDialog(Activity activity, String title, String message, int promptType, boolean endAfterDismiss) {
        mActivity = activity;
        mTitle = title;
        mMessage = message;
        mPromptType = promptType;
        this.endAfterDismiss = endAfterDismiss;
    }

    public static void closeDialogs() {
        // Uses the same lock as run and the confirm handlers; entries are added only after
        // mPromptDialog is assigned, so it is never null here, and the list is cleared whether or
        // not each dialog was still showing.
        synchronized (rundownDialogs) {
            for (GSDialog pair : rundownDialogs) {
                if (pair.mPromptDialog.isShowing()) {
                    pair.mPromptDialog.dismiss();
                }
            }
            rundownDialogs.clear();
        }
    }

    /**
     * Uses the normal prompt type; the overload below takes an explicit type.
     */
    public static void displayDialog(Activity activity, String title, String message, boolean endAfterDismiss) {
        GSDialog mDialog = new GSDialog(activity, title, message, PromptDialog.NORMAL_TYPE, endAfterDismiss);
        activity.runOnUiThread(mDialog);
    }

    public static void displayDialog(Activity activity, String title, String message, int promptType, boolean endAfterDismiss) {
        GSDialog mDialog = new GSDialog(activity, title, message, promptType, endAfterDismiss);
        activity.runOnUiThread(mDialog);
    }

    @Override
    public void run() {
        // If the activity is already finishing nothing is built or added to the list.
        if (!mActivity.isFinishing()) {
            mPromptDialog = new PromptDialog(mActivity, mPromptType);
            mPromptDialog.setTitleText(mTitle);
            mPromptDialog.setContentText(mMessage);
            // Back and outside touches cannot cancel the dialog, so the confirm listener is the
            // only path that removes it from rundownDialogs.
            mPromptDialog.setCancelable(false);
            mPromptDialog.setCanceledOnTouchOutside(false);
            // Make OK clicks dismiss the dialog
            mPromptDialog.setConfirmListener(new PromptDialog.OnPromptClickListener() {
                @Override
                public void onClick(PromptDialog dialog) {
                    synchronized (rundownDialogs) {
                        rundownDialogs.remove(GSDialog.this);
                        mPromptDialog.dismiss();
                    }
                    if (endAfterDismiss) {
                        // Close the Activity
                        mActivity.finish();
                    }
                }
            });
            // Focus moves to the confirm button on show so key input acts on it directly.
            mPromptDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    TextView confirmBtn = mPromptDialog.getConfirmBtn();
                    confirmBtn.setFocusable(true);
                    confirmBtn.setFocusableInTouchMode(true);
                    confirmBtn.requestFocus();
                }
            });
            // Adding and showing happen under one lock, so closeDialogs cannot run between them
            // and miss a dialog already on screen.
            synchronized (rundownDialogs) {
                rundownDialogs.add(this);
                mPromptDialog.show();

                // A message containing "102" relabels the confirm button with dl_action_ok and
                // installs a confirm listener that repeats the remove, dismiss and optional finish
                // steps.
                if (mMessage.contains("102")) {
                    SPController.getInstance().getIntValue("key_restart_count", 0);

                    mPromptDialog.setConfirmText(mActivity.getResources().getString(R.string.dl_action_ok));

                    mPromptDialog.setConfirmListener(new PromptDialog.OnPromptClickListener() {
                        @Override
                        public void onClick(PromptDialog dialog) {
                            synchronized (rundownDialogs) {
                                rundownDialogs.remove(GSDialog.this);
                                mPromptDialog.dismiss();
                            }
                            if (endAfterDismiss) {
                                // Close the Activity
                                mActivity.finish();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * One static listener is shared by all instances, and each call replaces the previous one.
     */
    public static void setOnDialogClickListener(OnDialogClickListener listener) {
        mListener = listener;
    }

    public interface OnDialogClickListener {
        void onClicked(int type);
    }
}
