/*
 * Shows a free-trial prompt as a dialog with a transparent container around a FreeExperienceLayer,
 * and relays the layer's two buttons. The experience button closes the dialog and then calls the
 * caller-supplied OnFreeExperienceListener, while the close button only closes it.
 */
package com.lornelia.cloud.core.dialog;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.lornelia.cloud.R;
import com.lornelia.cloud.core.common.component.dialoglayer.FreeExperienceLayer;

/**
 * 描述：免费试玩弹窗
 */
public class FreeExperienceDialog extends LayerDialog {

    private OnFreeExperienceListener parentDialog;

    private FreeExperienceLayer layer;

    public FreeExperienceDialog(@NonNull final Activity activity, OnFreeExperienceListener parentDialog) {
        // Passing true selects the transparent container background, and WRAP_CONTENT for both
        // sizes lets the layer decide the window size.
        super(activity, null, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.parentDialog = parentDialog;
        layer = new FreeExperienceLayer(activity);
        setContent(layer);
        layer.setOnFreeExperienceLayerListener(new FreeExperienceLayer.FreeExperienceListener() {
            @Override
            public void onExperienceClicked() {
                dismiss();
                // A null listener is allowed; the dialog then just closes.
                if (FreeExperienceDialog.this.parentDialog != null) {
                    FreeExperienceDialog.this.parentDialog.onConfirm();
                }
            }

            @Override
            public void onCloseClicked() {
                dismiss();
            }
        });
        if (getWindow() != null)
            getWindow().setWindowAnimations(R.style.style_queue_page_dialog);
        // Touching outside does not close the dialog, but the back key still can, because
        // cancelable is left at its default.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Takes a View visibility constant such as View.GONE and hands it to the layer's close button.
     */
    public void setCloseVisible(int visible){
        if (layer != null){
            layer.setCloseVisible(visible);
        }
    }

    public interface OnFreeExperienceListener {
        void onConfirm();
    }
}
