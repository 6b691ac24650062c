/*
 * Shows the outcome of a network test. setResult fills in the server name and a formatted delay;
 * setState picks the success or failure image, hides the server info on failure and then shows the
 * dialog. The OK button dismisses and passes the stored state to the listener. On failure setState
 * writes the failure hint into the delay text, so setResult must come before it or that hint is
 * overwritten.
 */
package com.lornelia.cloud.wiget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornelia.cloud.R;

/**
 * 测试网络结果的弹窗
 *
 */
public class NetResultDialog extends CustomDialog implements View.OnClickListener {
    /**
     * State codes passed back through onConfirm; setState treats any value other than SUCCESS as
     * failure.
     */
    public static final int SUCCESS = 1;
    public static final int FAILURE = 2;

    private ImageView resultImage;
    private View serverInfoView;
    private TextView serverNameText;
    private TextView delayText;

    /**
     * Reported as SUCCESS if setState is never called before OK.
     */
    private int state = SUCCESS;
    private OnResultConfirmListener listener;

    /**
     * Called at the end of the constructor, after the title and size are set.
     */
    private void initViews() {
        delayText = (TextView) findView(R.id.dialog_testNetResult_delay);
        resultImage = (ImageView) findView(R.id.dialog_testNetResult_img);
        serverInfoView = findView(R.id.dialog_testNetResult_serverInfo);
        serverNameText = (TextView) findView(R.id.dialog_testNetResult_serverName);

        findView(R.id.dialog_testNetResult_ok).setOnClickListener(this);
    }

    public NetResultDialog(Context context) {
        super(context, R.layout.dialog_testnetresult);
        setDialogTitle(getString(R.string.testNetDelay));
        setSize(620, 650);
        initViews();
    }

    public NetResultDialog(Context context, OnResultConfirmListener listener) {
        this(context);
        // The listener is set after the delegated constructor has built all the views.
        this.listener = listener;
    }

    /**
     * @param delay 网络延迟
     * */
    public void setResult(String serverName, String delay) {
        serverNameText.setText(serverName);
        // The delay string is the only format argument given to the resource string.
        delayText.setText(String.format(getString(R.string.testNet_complet_delay), delay));
    }

    public void setListener(OnResultConfirmListener listener) {
        this.listener = listener;
    }

    public void setState(int state) {
        this.state = state;
        if (this.state == SUCCESS) {
            resultImage.setImageResource(R.mipmap.testnet_success);
            serverInfoView.setVisibility(View.VISIBLE);
        } else {
            resultImage.setImageResource(R.mipmap.testnet_failed);
            serverInfoView.setVisibility(View.GONE);
            delayText.setText(getString(R.string.testNet_failed_hint));
        }
        // setState also shows the dialog, so callers set text before calling it.
        show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_testNetResult_ok) {
            dismiss();
            // Sends the last state given to setState, which may be a value other than SUCCESS or
            // FAILURE.
            if (listener != null) {
                listener.onConfirm(state);
            }

        }
    }

    public interface OnResultConfirmListener {
        void onConfirm(int state);
    }
}
