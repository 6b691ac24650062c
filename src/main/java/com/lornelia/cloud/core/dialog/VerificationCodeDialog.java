/*
 * Hosts a VerificationCodeLayer and forwards its result, a submit flag, to a listener set through
 * setVerificationListener. The back key can cancel the dialog but touching outside cannot. show
 * returns early when the dialog is already visible or when its context is a finishing activity.
 */
package com.lornelia.cloud.core.dialog;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.lornelia.cloud.core.common.component.dialoglayer.VerificationCodeLayer;

/**
 * 描述：验证码弹窗
 */
public class VerificationCodeDialog extends LayerDialog {

    private VerificationCodeLayer layer;
    private OnVerificationCodeListener listener;

    public VerificationCodeDialog(@NonNull Activity activity) {
        super(activity, null, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        layer = new VerificationCodeLayer(activity);
        setContent(layer);
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        layer.setOnVerificationCodeListener(new VerificationCodeLayer.OnVerificationCodeListener() {
            @Override
            public void onResult(boolean submit) {
                // When no listener is set, the layer's result is dropped.
                if (VerificationCodeDialog.this.listener != null) {
                    VerificationCodeDialog.this.listener.onResult(submit);
                }
            }
        });
    }

    @Override
    public void show() {
        if (isShowing()) {
            return;
        }
        // Checks the dialog's own context before delegating to LayerDialog, which checks the
        // stored activity again.
        if (getContext() instanceof Activity) {
            if (((Activity) getContext()).isFinishing()) {
                return;
            }
        }
        super.show();
    }

    public void setVerificationListener(OnVerificationCodeListener listener) {
        this.listener = listener;
    }

    public interface OnVerificationCodeListener {
        void onResult(boolean result);
    }
}
