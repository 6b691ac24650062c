package com.lornelia.gamestream.core.tools;

import android.os.Build;

import java.lang.reflect.Method;

/**
 * Tells vendor systems whose status bar can take dark icons.
 */
public class OSTools {

    /**
     * SystemProperties is not public API, so it is reached by reflection. Any failure yields an
     * empty string.
     */
    private static String systemProperty(String key) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * MIUI V6 or later (its version name is "V6", "V7", ...).
     */
    public static boolean isMIUI6Later() {
        String version = systemProperty("ro.miui.ui.version.name");
        try {
            // For example, "V12" gives 12, which passes; "V5" fails; and a rest that isn't an
            // integer, such as "V6.5", throws and fails.
            return version != null && version.startsWith("V") && Integer.parseInt(version.substring(1)) >= 6;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Flyme 4 or later (its display id reads "Flyme OS 4...").
     */
    public static boolean isFlymeOS4Later() {
        // Lower-cased so the match ignores the case of "Flyme OS".
        String display = Build.DISPLAY == null ? "" : Build.DISPLAY.toLowerCase();
        int at = display.indexOf("flyme os ");
        if (at < 0) {
            return false;
        }
        // at + 9 is the first character after the 9-character "flyme os ". For example, "flyme os
        // 5.1" reads '5'. If nothing follows, the result is '0'.
        char major = display.length() > at + 9 ? display.charAt(at + 9) : '0';
        return Character.isDigit(major) && major >= '4';
    }
}
