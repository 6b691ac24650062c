/*
 * Two-button prompt on the shared CustomDialog base: the caller sets both tip lines and both
 * button labels, and a click on either button dismisses and then reports onCancel (left) or
 * onConfirm (right). The listener is set only through setListener; while it is null, the buttons
 * just close the dialog.
 */
package com.lornelia.cloud.wiget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lornelia.cloud.R;

/**
 * 成为会员的弹窗
 *
 */
public class MemberDialog extends CustomDialog implements View.OnClickListener {
    private OnMemberDialogListener listener;
    private TextView firstTipText;
    private TextView secondTipText;
    private Button leftButton;
    private Button rightButton;

    public MemberDialog(Context context) {
        super(context, R.layout.dialog_to_be_member);
        // Views are looked up in the constructor, so the text setters work before the dialog is
        // shown.
        firstTipText = (TextView) findView(R.id.member_dialog_first_tip);
        secondTipText = (TextView) findView(R.id.member_dialog_second_tip);
        leftButton = (Button) findView(R.id.member_dialog_hint_leftBtn);
        rightButton = (Button) findView(R.id.member_dialog_hint_rightBtn);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    public void setFirstTip(String tip) {
        firstTipText.setText(tip);
    }

    public void setSecondTip(String tip) {
        secondTipText.setText(tip);
    }

    public void setButtonTexts(String leftText, String rightText) {
        leftButton.setText(leftText);
        rightButton.setText(rightText);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.member_dialog_hint_leftBtn:
                // The dismiss happens before the callback, so the dialog is already closing when
                // the listener runs.
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
                break;
            case R.id.member_dialog_hint_rightBtn:
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Null is allowed; clicks then only dismiss.
     */
    public void setListener(OnMemberDialogListener listener) {
        this.listener = listener;
    }

    public interface OnMemberDialogListener {
        void onCancel();

        void onConfirm();
    }
}
