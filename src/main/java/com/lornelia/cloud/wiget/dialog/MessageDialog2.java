/*
 * Extends MessageDialog with a visible title and an OnConfirmListener that runs after the button
 * closes the dialog. The static show methods build, fill and show it. showAndFinish uses the
 * listener to finish the calling activity.
 */
package com.lornelia.cloud.wiget.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * A MessageDialog with a title, and an action when its button is pressed.
 */
public class MessageDialog2 extends MessageDialog {

    public interface OnConfirmListener {
        void onConfirm();
    }

    private OnConfirmListener listener;

    public MessageDialog2(Context context) {
        super(context);
    }

    /**
     * Replaces the base title setter so the text goes into the layout's title view, which is then
     * made visible.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(int titleId) {
        // Resolves the resource id to text and routes it through the CharSequence overload.
        setTitle(getContext().getString(titleId));
    }

    @Override
    public void onClick(View v) {
        // Dismisses first through super, then calls the listener. The listener is null when the
        // dialog was built with only the constructor.
        super.onClick(v);
        if (listener != null) {
            listener.onConfirm();
        }
    }

    public static MessageDialog2 show(Context context, String msg, OnConfirmListener listener) {
        return show(context, msg, null, listener);
    }

    public static MessageDialog2 show(Context context, String msg, String buttonText, OnConfirmListener listener) {
        MessageDialog2 dialog = new MessageDialog2(context);
        dialog.setMessage(msg);
        // A null buttonText keeps the layout's button label.
        if (buttonText != null) {
            dialog.setButtonText(buttonText);
        }
        dialog.listener = listener;
        dialog.show();
        return dialog;
    }

    /**
     * Closes the screen (the context's activity) once the message is confirmed.
     */
    public static MessageDialog2 showAndFinish(final Context context, String msg) {
        return show(context, msg, new OnConfirmListener() {
            @Override
            public void onConfirm() {
                // Only an Activity context can be finished; for any other context, confirming just
                // closes the dialog.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
    }
}
