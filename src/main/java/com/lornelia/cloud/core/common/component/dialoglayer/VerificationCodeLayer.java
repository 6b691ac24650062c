package com.lornelia.cloud.core.common.component.dialoglayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.lornelia.base.widget.SlidingLockView;
import com.lornelia.cloud.R;

/**
 * The human check before a code is sent: slide the lock open to pass (true); a slide let go too
 * early reports false and the lock springs back for another try.
 */
public class VerificationCodeLayer extends LinearLayout {

    public interface OnVerificationCodeListener {
        void onResult(boolean submit);
    }

    private OnVerificationCodeListener listener;

    public VerificationCodeLayer(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_verification_code, this, true);
        // The layout must hold a SlidingLockView with this id, or the layer fails when it is
        // created.
        SlidingLockView lockView = (SlidingLockView) findViewById(R.id.verification_code_lock);
        lockView.setOnOpenLockListener(new SlidingLockView.OnOpenLockListener() {
            @Override
            public void onOpenLocked(boolean opened) {
                // A result that comes before a listener is set is dropped. A listener set later
                // receives the next slide.
                if (listener != null) {
                    listener.onResult(opened);
                }
            }
        });
    }

    public void setOnVerificationCodeListener(OnVerificationCodeListener listener) {
        this.listener = listener;
    }
}
