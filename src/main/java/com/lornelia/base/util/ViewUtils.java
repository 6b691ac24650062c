/*
 * Fades with the view's own property animator over 300 ms, cancelling any running fade first so a
 * quick in-then-out does not fight.
 */
package com.lornelia.base.util;

import android.view.View;

/**
 * Fades a view in (made visible) or out (then gone, or invisible).
 */
public class ViewUtils {

    private static final int FADE_MS = 300;

    public static void fadeIn(View view) {
        view.animate().cancel();
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(FADE_MS).setListener(null).start();
    }

    public static void fadeOut(final View view, final boolean gone) {
        view.animate().cancel();
        view.animate().alpha(0f).setDuration(FADE_MS).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(gone ? View.GONE : View.INVISIBLE);
                // Alpha returns to 1 after hiding, so a later plain setVisibility(VISIBLE) shows
                // the view fully opaque.
                view.setAlpha(1f);
            }
        }).start();
    }
}
