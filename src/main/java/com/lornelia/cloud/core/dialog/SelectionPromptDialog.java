/*
 * Asks the user to confirm a choice shown in a SelectionPromptLayer. The negative button just
 * closes the dialog, and the positive button closes it and opens TestServerListActivity. setPrompt
 * sets the message text.
 */
package com.lornelia.cloud.core.dialog;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.lornelia.cloud.R;
import com.lornelia.cloud.activity.TestServerListActivity;
import com.lornelia.cloud.core.common.component.dialoglayer.SelectionPromptLayer;
import com.lornelia.gamestream.core.utils.OnNoDoubleClickListener;

/**
 * 描述：选择提示弹窗
 */
public class SelectionPromptDialog extends LayerDialog {

    private SelectionPromptLayer layer;

    public SelectionPromptDialog(@NonNull Activity activity) {
        // The four-argument constructor keeps the standard dialog background behind the layer.
        super(activity, null, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        layer = new SelectionPromptLayer(activity);
        setContent(layer);

        layer.setNegativeBtnListener(new OnNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Closing is the only action of the negative button; no result is reported to the
                // caller.
                dismiss();
            }
        });

        layer.setPositiveBtnListener(new OnNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                dismiss();
                // The layer was built with the activity passed in, so the new screen is started
                // from that activity rather than from the dialog's own context.
                layer.getContext().startActivity(new Intent(getContext(), TestServerListActivity.class));
            }
        });
        if (getWindow() != null) {
            getWindow().setWindowAnimations(R.style.style_queue_page_dialog);
        }
    }

    public void setPrompt(String prompt) {
        layer.setPrompt(prompt);
    }

}
