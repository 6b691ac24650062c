/*
 * Gives every thread one shared way to run a Runnable on the main thread, posting it to a
 * main-looper Handler only when called from elsewhere.
 */
package com.lornelia.cloud.core.common;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread, from any thread.
 */
public class UiExecutor {

    private static final UiExecutor INSTANCE = new UiExecutor();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static UiExecutor getInstance() {
        return INSTANCE;
    }

    public void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs at once and synchronously, not queued behind
        // pending messages.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
}
