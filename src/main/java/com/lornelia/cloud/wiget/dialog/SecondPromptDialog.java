/*
 * Prompt with a tips line, a close icon and a claim-welfare button on the CustomDialog base. Both
 * clickable views dismiss first and then, if a listener is set, call onCancel or onGetWelfare on
 * it.
 */
package com.lornelia.cloud.wiget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornelia.cloud.R;

/**
 * 第N次领取提示
 *
 */
public class SecondPromptDialog extends CustomDialog implements View.OnClickListener {
    private ImageView closeButton;
    private Button getWelfareButton;
    private TextView tipsText;
    private OnSecondPromptListener listener;

    public SecondPromptDialog(Context context) {
        super(context, R.layout.dialog_second_prompt);
        // Views are looked up once in the constructor, so setTips works before show.
        closeButton = (ImageView) findView(R.id.prompt_dialog_close);
        getWelfareButton = (Button) findView(R.id.prompt_dialog_get_welfare);
        tipsText = (TextView) findView(R.id.prompt_dialog_tips);
        closeButton.setOnClickListener(this);
        getWelfareButton.setOnClickListener(this);
    }

    public void setTips(String tips) {
        tipsText.setText(tips);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The close icon reports onCancel.
            case R.id.prompt_dialog_close:
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
                break;
            // The welfare button reports onGetWelfare.
            case R.id.prompt_dialog_get_welfare:
                dismiss();
                if (listener != null) {
                    listener.onGetWelfare();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Null is allowed; clicks then only dismiss.
     */
    public void setListener(OnSecondPromptListener listener) {
        this.listener = listener;
    }

    public interface OnSecondPromptListener {
        void onGetWelfare();
        void onCancel();
    }
}
