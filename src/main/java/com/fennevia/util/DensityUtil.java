/*
 * Converts between dp and px with the display's density, rounding to the nearest pixel by adding
 * 0.5 before truncating.
 */
package com.fennevia.util;

import android.content.Context;

/**
 * dp and px conversions for the current display.
 */
public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        // Example: 10dp at density 2.75 gives 27.5 + 0.5, which truncates to 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int pxToDp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
