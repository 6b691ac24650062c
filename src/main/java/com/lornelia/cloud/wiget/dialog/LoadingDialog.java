/*
 * A BaseDialog-styled loading dialog whose message line shows only when it has text.
 * showWithMessage sets the text and shows the dialog in one call.
 */
package com.lornelia.cloud.wiget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lornelia.cloud.R;

/**
 * A spinner with an optional line of text under it, over the current screen.
 */
public class LoadingDialog extends Dialog {

    private final TextView message;

    public LoadingDialog(Context context) {
        super(context, R.style.BaseDialog);
        setContentView(R.layout.dialog_loading);
        message = (TextView) findViewById(R.id.loading_message);
        // Touches outside don't close it. Cancelable is left at its default, so the back key still
        // can.
        setCanceledOnTouchOutside(false);
    }

    public void setMessage(String msg) {
        message.setText(msg);
        // Null or empty text hides the line instead of leaving a blank gap.
        message.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
    }

    public void showWithMessage(String msg) {
        setMessage(msg);
        show();
    }
}
