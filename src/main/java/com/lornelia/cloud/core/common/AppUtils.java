package com.lornelia.cloud.core.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.lornelia.base.components.AppInfo;

/**
 * Small app-wide helpers: sizes and permissions.
 */
public class AppUtils {

    public static int dipToPx(Context context, float dip) {
        // Adding 0.5 rounds to the nearest pixel: 10dp at density 2.625 is 26.25, giving 26.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * True when the app holds every one of the permissions.
     */
    public static boolean hasPermissions(String... permissions) {
        // With no permissions given the loop never runs and the answer is true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(AppInfo.getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
