/*
 * A rating prompt built on the shared hint layout, with its text and both button labels replaced
 * by the comment strings. A click on either button reaches onClick, which passes the dialog to the
 * listener's positive or negative callback; without a listener the dialog simply closes.
 */
package com.lornelia.cloud.wiget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.lornelia.cloud.R;

/**
 * Asks for a rating: the positive button (rate the app) or the negative one (tell us what's
 * wrong). The listener gets the dialog and closes it.
 */
public class CommentDialog extends Dialog implements View.OnClickListener {

    public interface CommentDialogListener {
        void onPositiveClick(Dialog dialog);

        void onNegativeClick(Dialog dialog);
    }

    private final TextView positiveView;
    private CommentDialogListener listener;

    public CommentDialog(Activity activity) {
        super(activity, R.style.BaseDialog);
        setContentView(R.layout.dialog_hint);
        ((TextView) findViewById(R.id.dialog_hint_content)).setText(R.string.comment_hint);
        TextView negativeView = (TextView) findViewById(R.id.dialog_hint_cancel);
        negativeView.setText(R.string.comment_negative);
        positiveView = (TextView) findViewById(R.id.dialog_hint_confirm);
        positiveView.setText(R.string.comment_positive);
        negativeView.setOnClickListener(this);
        positiveView.setOnClickListener(this);
    }

    public void setListener(CommentDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // With a listener set, the dialog does not dismiss itself, so the callback has to close
        // it. Any view other than positiveView counts as the negative button.
        if (listener == null) {
            dismiss();
        } else if (v == positiveView) {
            listener.onPositiveClick(this);
        } else {
            listener.onNegativeClick(this);
        }
    }
}
