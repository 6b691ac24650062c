/*
 * Wraps a PromptDialogLayer in a wrap-content LayerDialog, hides the negative button, labels the
 * positive one with the confirm string and sets a default confirm action that dismisses.
 * setNoticeTitle writes into the layer's title view.
 */
package com.lornelia.cloud.core.dialog;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.lornelia.cloud.R;
import com.lornelia.cloud.core.common.component.dialoglayer.PromptDialogLayer;

/**
 * A notice with one confirm button; confirm closes it unless a listener takes over.
 */
public class NoticeDialog extends LayerDialog {

    private final PromptDialogLayer layer;

    public NoticeDialog(@NonNull Activity activity) {
        super(activity, null, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layer = new PromptDialogLayer(activity);
        // The layer is set as content before its child views are looked up and changed.
        setContent(layer);
        layer.findViewById(R.id.tv_prompt_negative).setVisibility(View.GONE);
        layer.setText(R.id.tv_prompt_positive, activity.getString(R.string.confirm));
        setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setNoticeTitle(String title) {
        layer.setText(R.id.tv_prompt_title, title);
    }

    /**
     * Goes through setPositiveListener, the same call that installed the default dismiss action in
     * the constructor.
     */
    public void setOnConfirmListener(View.OnClickListener listener) {
        setPositiveListener(listener);
    }
}
