/*
 * A HintDialog preset with the membership text, "continue" as its cancel button and "join" as its
 * confirm button.
 */
package com.lornelia.cloud.wiget.dialog;

import android.content.Context;

import com.lornelia.cloud.R;

/**
 * Offers membership before connecting: join (opens the membership page) or go on without it.
 */
public class JoinMembershipDialog extends HintDialog {

    public interface OnJoinMembershipListener {
        void onContinue();

        void onJoin();
    }

    public JoinMembershipDialog(Context context) {
        super(context);
        setContent(context.getString(R.string.join_membership_hint));
        setButtonText(context.getString(R.string.continue_use), context.getString(R.string.join_membership));
    }

    public void setListener(final OnJoinMembershipListener listener) {
        setOnHintClickListener(new OnHintClickListener() {
            @Override
            public void onClick(int which) {
                // Only confirm counts as joining; cancel and a countdown timeout both call
                // onContinue. This replaces any listener set earlier through
                // setOnHintClickListener.
                if (which == WHICH_CONFIRM) {
                    listener.onJoin();
                } else {
                    listener.onContinue();
                }
            }
        });
    }
}
