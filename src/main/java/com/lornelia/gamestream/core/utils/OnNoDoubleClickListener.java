package com.lornelia.gamestream.core.utils;

import android.view.View;

/**
 * A click listener that ignores a second click within 1 s of the last one.
 */
public abstract class OnNoDoubleClickListener implements View.OnClickListener {
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        // Measured from the last accepted click. A dropped click does not restart the wait, so
        // clicks at 0, 600 and 1200 ms pass at 0 and 1200. A gap of exactly 1000 ms is dropped.
        if (now - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            onNoDoubleClick(v);
        }
    }

    protected abstract void onNoDoubleClick(View v);
}
