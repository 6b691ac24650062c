/*
 * Forwards CountDownTimer tick and finish events to a TimerCallback, with defaults of a 5000 ms
 * countdown and a 1000 ms tick. finishNow ends the countdown early through the same finish
 * callback that a normal run uses.
 */
package com.lornelia.cloud.util;

import android.os.CountDownTimer;

/**
 * Description: 定时器Helper，用于配置定时器
 *
 */
public class CountDownHelper extends CountDownTimer {
    private static final long DEFAULT_TOTAL = 5000; // 默认5s
    public static final long TICK_INTERVAL = 1000; // 默认1s

    private TimerCallback callback;

    /*===================== 默认方法 & 生命周期 ========================*/

    private CountDownHelper(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public CountDownHelper(long millisInFuture,long countDownInterval, TimerCallback callback) {
        super(millisInFuture,countDownInterval);
        this.callback = callback;
    }

    public CountDownHelper(long millisInFuture, TimerCallback callback) {
        this(millisInFuture, TICK_INTERVAL);
        this.callback = callback;
    }

    public CountDownHelper(TimerCallback callback) {
        this(DEFAULT_TOTAL, TICK_INTERVAL);
        this.callback = callback;
    }

    /*===================== 关键方法 ========================*/

    public void finishNow() {
        // cancel runs first so the timer cannot fire onFinish again later; the finish callback
        // then runs at once on the caller's thread.
        cancel();
        onFinish();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // A callback must be given, through a public constructor or setCallback, before start; a
        // null callback throws NullPointerException here.
        callback.onTick(millisUntilFinished);
    }

    @Override
    public void onFinish() {
        callback.onFinished();
    }

    /*===================== 对外方法 ========================*/

    public interface TimerCallback {
        /**
         * fires when the timer is finished
         */
        void onFinished();

        /**
         * fires each time the timer ticks
         *
         * @param millisUntilFinished remaining time
         */
        void onTick(long millisUntilFinished);
    }

    public void setCallback(TimerCallback callback) {
        this.callback = callback;
    }
}
