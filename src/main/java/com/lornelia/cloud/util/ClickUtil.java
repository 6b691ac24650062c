package com.lornelia.cloud.util;

/**
 * Drops taps that come too soon after the last accepted one.
 */
public class ClickUtil {

    /**
     * One-element arrays so tooSoon can write back the time it was handed. Starting at 0 makes the
     * first tap always pass.
     */
    private static final long[] lastClickTime = {0};
    private static final long[] lastRefreshTime = {0};

    /**
     * True when the last accepted tap was less than 500 ms ago; otherwise this tap is accepted.
     */
    public static boolean isFastClick() {
        return tooSoon(lastClickTime, 500);
    }

    /**
     * The same for pull-to-refresh, with a 3 s gap.
     */
    public static boolean isFastRefresh() {
        return tooSoon(lastRefreshTime, 3000);
    }

    private static boolean tooSoon(long[] last, long gap) {
        long now = System.currentTimeMillis();
        // A rejected tap leaves the stored time alone: accepted at 0 ms, rejected at 400, accepted
        // at 600.
        if (now - last[0] < gap) {
            return true;
        }
        last[0] = now;
        return false;
    }
}
