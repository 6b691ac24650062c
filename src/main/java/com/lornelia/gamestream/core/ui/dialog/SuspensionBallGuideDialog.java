/*
 * Shows a non-cancelable guide for the suspension-ball gesture with a ball image and a left-finger
 * image. Only a tap on the ball image ends it: the listener is notified, the dialog dismisses, and
 * the seen flag is stored. Dismiss recycles both images' bitmaps.
 */
package com.lornelia.gamestream.core.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.lornelia.base.db.SPController;
import com.lornelia.base.dialog.BaseDialog;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.utils.OnNoDoubleClickListener;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.utils.ImageViewUtils;

/**
 *  控制面板  打开悬浮球手势说明
 */
public class SuspensionBallGuideDialog extends BaseDialog {

    private ImageView suspensionView;
    private ImageView leftFingerImage;
    private SuspensionBallListener listener;

    public SuspensionBallGuideDialog(@NonNull Context context, SuspensionBallListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dl_dialog_guide_suspension_ball);
        setCancelable(false);

        suspensionView = (ImageView) findViewById(R.id.iv_guide_suspension_view);
        leftFingerImage = (ImageView) findViewById(R.id.iv_guide_suspension_finger_left);

        // Double-tap filtering keeps a quick second tap from notifying the listener twice.
        suspensionView.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (listener != null) {
                    listener.onClickedGuideSuspendBall();
                }
                dismiss();
                // Same key as SuspendBallTipGuideDialog.
                SPController.getInstance().setBooleanValue("key_guide_suspension_ball_view", true);
            }
        });
    }

    @Override
    public void dismiss() {
        // Bitmaps are recycled only after the window is dismissed.
        super.dismiss();
        ImageViewUtils.recycleImageViewBitMap(suspensionView);
        ImageViewUtils.recycleImageViewBitMap(leftFingerImage);
    }

    public interface SuspensionBallListener{
        void onClickedGuideSuspendBall();
    }
}
