/*
 * Non-cancellable progress dialog shown while network delay tests run: the caller drives the bar
 * with setProgress and toggles the cancel button between tests with setCancelEnabled. A cancel
 * click dismisses and then notifies the listener. Every dismiss resets progress to 0 and
 * re-enables cancel, so the next show starts clean.
 */
package com.lornelia.cloud.wiget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.lornelia.cloud.R;

/**
 * 开始测试网络延迟的弹窗
 *
 */
public class NetDelayDialog extends CustomDialog implements View.OnClickListener {
    private Button cancelButton;
    private ProgressBar progressBar;
    private OnNetDelayCancelListener listener;

    public NetDelayDialog(Context context) {
        super(context, R.layout.dialog_test_netdelay);
        setDialogTitle(getString(R.string.testNetDelay));

        setCancelable(false);
        setCloseVisible(false);
        setSize(620, 400);
        cancelButton = (Button) findView(R.id.dialog_testNetDelay_cancel);
        progressBar = (ProgressBar) findView(R.id.dialog_testNetDelay_progressBar);
        // This is the same view as cancelButton; the click goes to onClick below.
        findView(R.id.dialog_testNetDelay_cancel).setOnClickListener(this);
    }

    /**
     * 设置执行下一个测试时 取消按钮是否可用
     */
    public void setCancelEnabled(boolean enabled) {
        cancelButton.setEnabled(enabled);
        // Clickable is turned off along with enabled, and the grey text colour marks the disabled
        // state.
        cancelButton.setClickable(enabled);
        if (enabled) {
            cancelButton.setTextColor(getColor(R.color.black));
        } else {
            cancelButton.setTextColor(getColor(R.color.gray_text));
        }
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_testNetDelay_cancel) {
            dismiss();
            if (listener != null) {
                listener.onCancelClicked();
            }
        }
    }

    public void setListener(OnNetDelayCancelListener listener) {
        this.listener = listener;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The reset runs on every dismiss, including those made directly from code rather than
        // through the button.
        setProgress(0);
        setCancelEnabled(true);
    }

    public interface OnNetDelayCancelListener {
        void onCancelClicked();
    }
}
