/*
 * Wraps one private SharedPreferences file for typed reads and writes. get picks the getter from
 * the runtime type of the default, and put picks the setter from the type of the value; any other
 * type is stored as its toString text. Every write ends in apply, so it is seen in memory at once
 * and written to disk in the background.
 */
package com.lornelia.cloud.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings (login name, password, token, flags). get returns the stored value
 * in the type of the default.
 */
public class SpUtil {

    private static final String FILE_NAME = "share_data";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = prefs(context);
        // The default decides which getter runs: get(ctx, "count", 0) calls getInt, and
        // SharedPreferences throws ClassCastException if that key holds a string.
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        // Strings, null and any other type of default land here; a Double default of 1.5 reads the
        // stored string or else "1.5".
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Doubles and other types are stored as text, so they must be read back with a String
            // default; a null value removes the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply does not report failure; the edit is seen in memory right away.
        editor.apply();
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
