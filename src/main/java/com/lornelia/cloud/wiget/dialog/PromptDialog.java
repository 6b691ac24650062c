/*
 * Turns HintDialog's single click callback, which passes a which code, into a two-method listener:
 * confirm when which equals WHICH_CONFIRM, cancel for any other code.
 */
package com.lornelia.cloud.wiget.dialog;

import android.content.Context;

/**
 * A HintDialog answered with onConfirm or onCancel.
 */
public class PromptDialog extends HintDialog {

    public interface OnPromptClickListener {
        void onConfirm();

        void onCancel();
    }

    public PromptDialog(Context context) {
        super(context);
    }

    public void setOnPromptClickListener(final OnPromptClickListener listener) {
        setOnHintClickListener(new OnHintClickListener() {
            @Override
            public void onClick(int which) {
                // Any code other than WHICH_CONFIRM counts as cancel; a null listener passed to
                // setOnPromptClickListener throws here on the first click.
                if (which == WHICH_CONFIRM) {
                    listener.onConfirm();
                } else {
                    listener.onCancel();
                }
            }
        });
    }
}
