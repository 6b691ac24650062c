/*
 * A one-button message dialog whose button, handled by onClick, only dismisses it. The static show
 * and showWithButton build the dialog, fill it, show it and return it so the caller can keep a
 * reference.
 */
package com.lornelia.cloud.wiget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lornelia.cloud.R;

/**
 * A message with one button that closes the dialog.
 */
public class MessageDialog extends Dialog implements View.OnClickListener {

    /**
     * Protected so that subclasses such as MessageDialog2 can fill and reveal the title. This
     * class never sets it.
     */
    protected final TextView titleView;
    private final TextView messageView;
    private final TextView button;

    public MessageDialog(Context context) {
        super(context, R.style.BaseDialog);
        setContentView(R.layout.dialog_message);
        titleView = (TextView) findViewById(R.id.dialog_message_title);
        messageView = (TextView) findViewById(R.id.dialog_message_content);
        button = (TextView) findViewById(R.id.dialog_message_confirm);
        button.setOnClickListener(this);
    }

    public void setMessage(String msg) {
        messageView.setText(msg);
    }

    public void setButtonText(String text) {
        button.setText(text);
    }

    /**
     * MessageDialog2 calls this first and then runs its own listener.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }

    /**
     * The button keeps the layout's default label.
     */
    public static MessageDialog show(Context context, String msg) {
        MessageDialog dialog = new MessageDialog(context);
        dialog.setMessage(msg);
        dialog.show();
        return dialog;
    }

    public static MessageDialog showWithButton(Context context, String msg, String buttonText) {
        MessageDialog dialog = new MessageDialog(context);
        dialog.setMessage(msg);
        dialog.setButtonText(buttonText);
        dialog.show();
        return dialog;
    }
}
