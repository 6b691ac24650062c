package com.lornelia.cloud.core.common.component.titlebar;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * Dark status bar icons over a light title bar (light mode), or light icons over a dark one.
 */
public class TitleBarHelper {

    public static void setLightMode(Activity activity, boolean light) {
        setLightMode(activity.getWindow(), light);
    }

    public static void setLightMode(Window window, boolean light) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23 (M); below that the call does
        // nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = window.getDecorView();
        // Start from the current flags and change only the light-status-bar bit, so other system
        // UI flags stay as set.
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
