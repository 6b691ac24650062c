package com.fennevia.activity;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * Colours the status bar (Lollipop on; below it the bar keeps the system colour).
 */
public class StatusBarUtil {

    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The window must draw the bar background itself, or the colour set next does not
            // show.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(color);
        }
    }
}
