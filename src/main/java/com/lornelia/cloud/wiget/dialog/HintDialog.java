/*
 * A two-button question dialog that reports its outcome through one callback taking a WHICH_
 * constant. show can start a CountdownTimer: each tick appends the seconds left to the confirm
 * label, and the finish answers as a timeout. answer always dismisses before notifying the
 * listener. dismiss cancels any running timer, so a button press stops the countdown and a later
 * show starts a fresh one.
 */
package com.lornelia.cloud.wiget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lornelia.cloud.R;
import com.lornelia.cloud.util.CountdownTimer;

/**
 * A question with a cancel and a confirm button. The listener hears which = 1 for cancel, 2 for
 * confirm and 3 when an enabled countdown runs out unanswered; the dialog closes in each case.
 * The countdown (60 seconds unless set) shows on the confirm button. A tag carries what the
 * question is about to the listener.
 */
public class HintDialog extends Dialog implements View.OnClickListener {

    public static final int WHICH_CANCEL = 1;
    public static final int WHICH_CONFIRM = 2;
    public static final int WHICH_TIMEOUT = 3;

    public interface OnHintClickListener {
        void onClick(int which);
    }

    private final TextView contentView;
    private final TextView cancelView;
    private final TextView confirmView;
    /**
     * Plain label for the confirm button, read from the layout and replaced by setButtonText. The
     * countdown suffix is added to it for display but never stored in it.
     */
    private String confirmText;
    private OnHintClickListener listener;
    /**
     * Not used by the dialog itself; callers read it back with getTag, for example inside their
     * listener.
     */
    private Object tag;
    private boolean countdownEnabled;
    /**
     * Length passed to CountdownTimer when the countdown is enabled; setCountdown changes it for
     * the next show.
     */
    private int countdownSeconds = 60;
    private CountdownTimer timer;

    public HintDialog(Context context) {
        super(context, R.style.BaseDialog);
        setContentView(R.layout.dialog_hint);
        contentView = (TextView) findViewById(R.id.dialog_hint_content);
        cancelView = (TextView) findViewById(R.id.dialog_hint_cancel);
        confirmView = (TextView) findViewById(R.id.dialog_hint_confirm);
        confirmText = confirmView.getText().toString();
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    public void setButtonText(String cancel, String confirm) {
        cancelView.setText(cancel);
        confirmText = confirm;
        confirmView.setText(confirm);
    }

    public void setConfirmTextColor(int color) {
        confirmView.setTextColor(color);
    }

    public void setOnHintClickListener(OnHintClickListener listener) {
        this.listener = listener;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void setCountdownEnabled(boolean enabled) {
        this.countdownEnabled = enabled;
    }

    public void setCountdown(int seconds) {
        this.countdownSeconds = seconds;
    }

    @Override
    public void show() {
        super.show();
        // Cancels any timer left from an earlier show and restores the plain label, so calling
        // show twice doesn't run two countdowns.
        stopCountdown();
        confirmView.setText(confirmText);
        if (countdownEnabled) {
            timer = new CountdownTimer(countdownSeconds, new CountdownTimer.TimerListener() {
                @Override
                public void onTick(int secondsLeft) {
                    // For example, confirmText "OK" with 5 seconds left shows "OK(5s)".
                    confirmView.setText(confirmText + "(" + secondsLeft + "s)");
                }

                @Override
                public void onFinish() {
                    // Takes the same path as a click: dismiss, which stops the timer, then
                    // WHICH_TIMEOUT to the listener.
                    answer(WHICH_TIMEOUT);
                }
            });
            timer.start();
        }
    }

    @Override
    public void dismiss() {
        // Stopping the timer here means any close of the dialog also ends the countdown, including
        // a back press, which goes through dismiss.
        stopCountdown();
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Any view other than confirmView counts as cancel.
        answer(v == confirmView ? WHICH_CONFIRM : WHICH_CANCEL);
    }

    private void answer(int which) {
        dismiss();
        if (listener != null) {
            listener.onClick(which);
        }
    }

    private void stopCountdown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
