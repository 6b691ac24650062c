package com.lornelia.cloud.util;

import android.os.CountDownTimer;

/**
 * Counts down whole seconds on the main thread: a tick each second with the seconds left, then
 * onFinish. cancel stops it without onFinish; start begins again from the full time.
 */
public class CountdownTimer {

    public interface TimerListener {
        void onTick(int secondsLeft);

        void onFinish();
    }

    private final CountDownTimer timer;

    public CountdownTimer(int seconds, final TimerListener listener) {
        timer = new CountDownTimer(seconds * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up, so a 3 s timer shows 3, 2, 1 and not 2, 1, 0. The first tick comes
                // with a little under 3000 ms left, which still gives 3.
                listener.onTick((int) ((millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                listener.onFinish();
            }
        };
    }

    public void start() {
        // Cancel first, so calling start again begins from the full time.
        timer.cancel();
        timer.start();
    }

    public void cancel() {
        timer.cancel();
    }
}
