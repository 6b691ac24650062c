/*
 * Reads the width of the activity's default display in pixels, as DisplayMetrics reports it.
 */
package com.fennevia.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The screen's width in pixels.
 */
public class ScreenUtil {

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }
}
