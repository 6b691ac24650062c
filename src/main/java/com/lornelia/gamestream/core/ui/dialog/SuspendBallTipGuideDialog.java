/*
 * Shows the suspension-ball tip from its layout. Tapping the tip notifies the listener, dismisses,
 * and then stores the seen flag shared with SuspensionBallGuideDialog. The flag is written after
 * dismiss, unlike most sibling guides. No position, cancelable flag or bitmap cleanup is set.
 */
package com.lornelia.gamestream.core.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.lornelia.base.db.SPController;
import com.lornelia.base.dialog.BaseDialog;
import com.lornelia.gamestream.core.R;

/**
 *  悬浮球 引导
 */
public class SuspendBallTipGuideDialog extends BaseDialog {

    private SuspendBallNextListener listener;

    public SuspendBallTipGuideDialog(@NonNull Context context, SuspendBallNextListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dl_dialog_guide_suspendball_zswk);
        bindTipListener();
    }

    /**
     * Must run after setContentView, because the tip view is found in the inflated layout.
     */
    private void bindTipListener() {
        View tipView = findViewById(R.id.dl_guide_suspendball_tip);
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNextClicked(v);
                }
                dismiss();
                // Same key as SuspensionBallGuideDialog, so completing either guide marks both as
                // seen.
                SPController.getInstance().setBooleanValue("key_guide_suspension_ball_view", true);
            }
        });
    }

    public interface SuspendBallNextListener {
        void onNextClicked(View v);
    }
}
