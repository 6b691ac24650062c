package com.lornelia.cloud.core.common.component.statusbar;

import android.os.Build;
import android.text.TextUtils;

/**
 * Which system UI the phone runs; each sets the status bar's light mode its own way.
 */
public class RomUtils {

    public static boolean isMiui() {
        return !TextUtils.isEmpty(systemProperty("ro.miui.ui.version.name"));
    }

    public static boolean isFlyme() {
        // Build.DISPLAY is checked for null before it is lowercased.
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme");
    }

    /**
     * Any other ROM: the stock SystemUI flags apply.
     */
    public static boolean isSystemUiRom() {
        return !isMiui() && !isFlyme();
    }

    private static String systemProperty(String key) {
        try {
            // SystemProperties is hidden from apps, so it is reached by reflection. Any failure
            // returns null, which reads as not MIUI.
            Class<?> properties = Class.forName("android.os.SystemProperties");
            return (String) properties.getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
