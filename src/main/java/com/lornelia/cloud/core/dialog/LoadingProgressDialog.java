/*
 * Shows a progress indicator layer in a cancelable dialog, with an optional message. show
 * delegates to showWithMessage with an empty message. showWithMessage resizes the layer to a
 * square when there is no text and to a wider box when there is text. It then shows the dialog
 * unless it is already visible or its activity is finishing.
 */
package com.lornelia.cloud.core.dialog;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lornelia.cloud.core.common.AppUtils;
import com.lornelia.cloud.core.common.component.dialoglayer.DLProgressbarLayer;
import com.lornelia.gamestream.core.utils.GSLog;

public class LoadingProgressDialog extends LayerDialog{

    private static final String TAG = "CustomProgressDialog";

    private DLProgressbarLayer progressLayer;

    private static final int WIDTH_DP = 150;
    private static final int HEIGHT_DP = 90;
    private static final int SIZE_DP = 75;

    public LoadingProgressDialog(@NonNull Activity activity) {
        // Uses the four-argument base constructor, so the container keeps the default dialog
        // background.
        super(activity, null, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressLayer = new DLProgressbarLayer(getContext());
        setContent(progressLayer);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        showWithMessage("");
    }

    public void showWithMessage(String message) {
        if (isShowing()) {
            return;
        }
        // With text, the layer is sized WIDTH_DP by HEIGHT_DP; otherwise it is a SIZE_DP square.
        // An empty message does not call setText, so any text set earlier stays.
        if (!TextUtils.isEmpty(message)) {
            progressLayer.setText(message);
            progressLayer.setLayoutParams(new FrameLayout.LayoutParams(AppUtils.dipToPx(getContext(), WIDTH_DP),
                    AppUtils.dipToPx(getContext(), HEIGHT_DP)));
        } else {
            progressLayer.setLayoutParams(new FrameLayout.LayoutParams(AppUtils.dipToPx(getContext(), SIZE_DP),
                    AppUtils.dipToPx(getContext(), SIZE_DP)));
        }
        if (getContext() instanceof Activity) {
            if (((Activity) getContext()).isFinishing()) {
                return;
            }
        }
        // A failure while showing is logged with its message and swallowed, so callers never see
        // the exception.
        try {
            super.show();
        } catch (Exception e) {
            GSLog.info(TAG + " e: " + e.getMessage());
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
