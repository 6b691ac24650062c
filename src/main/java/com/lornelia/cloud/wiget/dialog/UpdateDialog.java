/*
 * Progress dialog for an app update that the user cannot close: there is no close button and no
 * back or outside-touch cancel, so only a dismiss call from code hides it. Callers set the content
 * text and push progress, and dismiss resets the bar to 0 so the same instance can be reused.
 */
package com.lornelia.cloud.wiget.dialog;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lornelia.cloud.R;

/**
 * 更新APP的弹窗
 *
 */
public class UpdateDialog extends CustomDialog {
    private ProgressBar progressBar;
    private TextView contentText;

    public UpdateDialog(Context context) {
        super(context, R.layout.dialog_update);
        setDialogTitle(getString(R.string.update_hint));
        setCloseVisible(false);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setSize(620, 400);
        progressBar = (ProgressBar) findView(R.id.dialog_update_progressBar);
        contentText = (TextView) findView(R.id.dialog_update_content);
    }

    public void setContent(String content) {
        contentText.setText(content);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Reset after the dismiss so that a reshown instance starts from an empty bar.
        progressBar.setProgress(0);
    }
}
