/*
 * Wraps a PromptDialogLayer in a centred dialog with the queue page animation. Its setters write
 * the title, body and button texts into the layer's views by resource id. Button clicks go through
 * the inherited listener setters, which take effect only if the layer is a DialogLayer.
 */
package com.lornelia.cloud.core.dialog;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.lornelia.cloud.R;
import com.lornelia.cloud.core.common.component.dialoglayer.PromptDialogLayer;

public class PromptDialog2 extends LayerDialog {

    private PromptDialogLayer promptLayer;

    public PromptDialog2(@NonNull Activity activity) {
        super(activity, null, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        promptLayer = new PromptDialogLayer(activity);
        setContent(promptLayer);
        if (getWindow() != null) {
            getWindow().setWindowAnimations(R.style.style_queue_page_dialog);
        }
    }

    public void setPromptTitle(String text) {
        promptLayer.setText(R.id.tv_prompt_title, text);
    }

    public void setPromptContent(String text) {
        promptLayer.setText(R.id.tv_prompt_content, text);
    }

    public void setPositiveText(String text) {
        promptLayer.setText(R.id.tv_prompt_positive, text);
    }

    public void setNegativeText(String text) {
        promptLayer.setText(R.id.tv_prompt_negative, text);
    }
}
