/*
 * Payment result dialog with an image, a hint and a single OK button. It cannot be cancelled and
 * has no close button, so OK or code is the only way to close it. Three static helpers build, fill
 * and show it: show has no callback, showAndFinish finishes the hosting activity once the dialog
 * is dismissed, and showWithListener calls onOk after OK dismisses it.
 */
package com.lornelia.cloud.wiget.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornelia.cloud.R;

/**
 * 支付结果弹窗
 *
 */
public class PayResultDialog extends CustomDialog {
    private ImageView resultImage;
    private TextView hintText;
    private OnPayResultOkListener listener;

    public PayResultDialog(Context context) {
        super(context, R.layout.dialog_payresult);
        setCancelable(false);
        setCloseVisible(false);
        setDialogTitle(getString(R.string.hint));
        setSize(620, 600);

        resultImage = (ImageView) findView(R.id.dialog_payresult_img);
        hintText = (TextView) findView(R.id.dialog_payresult_hint);
        findView(R.id.dialog_payresult_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In showAndFinish this dismiss also sets off the dismiss listener that finishes
                // the activity.
                dismiss();
                if (listener != null) {
                    listener.onOk();
                }
            }
        });
    }

    /**
     * Simple 通过context显示对应的支付结果
     */
    public static void show(final Context context, boolean isSuccess) {
        // No listener is set, so OK only closes the dialog.
        PayResultDialog dialog = new PayResultDialog(context);
        // true picks the success image and pay_succ text; false picks the failed image and
        // pay_failed text.
        dialog.setResultImage(isSuccess ? R.mipmap.testnet_success : R.mipmap.testnet_failed);
        dialog.setHint(dialog.getString(isSuccess ? R.string.pay_succ : R.string.pay_failed));
        dialog.show();
    }

    public static void showAndFinish(final Context context, boolean isSuccess) {
        PayResultDialog dialog = new PayResultDialog(context);
        dialog.setResultImage(isSuccess ? R.mipmap.testnet_success : R.mipmap.testnet_failed);
        dialog.setHint(dialog.getString(isSuccess ? R.string.pay_succ : R.string.pay_failed));
        dialog.show();
        // The context must be an Activity, or the cast throws when the dialog is dismissed. The
        // dismiss listener is attached right after show, before any OK click can happen.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ((Activity) context).finish();
            }
        });
    }

    /**
     * 让调用者实现 OnPayResultOkListener
     */
    public static void showWithListener(final Context context, boolean isSuccess, OnPayResultOkListener listener) {
        PayResultDialog dialog = new PayResultDialog(context);
        dialog.setListener(listener);
        dialog.setResultImage(isSuccess ? R.mipmap.testnet_success : R.mipmap.testnet_failed);
        dialog.setHint(dialog.getString(isSuccess ? R.string.pay_succ : R.string.pay_failed));
        dialog.show();
    }

    public void setHint(String hint) {
        hintText.setText(hint);
    }

    /**
     * Expects a drawable or mipmap resource id; the helpers pass testnet_success or
     * testnet_failed.
     */
    public void setResultImage(int resId) {
        resultImage.setImageResource(resId);
    }

    public void setListener(OnPayResultOkListener listener) {
        this.listener = listener;
    }

    public interface OnPayResultOkListener {
        void onOk();
    }
}
