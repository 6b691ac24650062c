/*
 * Converts dp to pixels by screen density, rounded to nearest: 44 dp at density 2.75 gives 121.
 */
package com.lornelia.cloud.util.addialog.util;

import android.content.Context;

/**
 * Sizes for the ad dialog.
 */
public class AdDialogInit {

    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
