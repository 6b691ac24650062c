/*
 * Gives the device two identifiers. One is the system ANDROID_ID. The other is a random 16-digit
 * hex id that is generated once, stored in private preferences and cached in a static field.
 * getDeviceId falls back to the stored id when the system gives none.
 */
package com.lornelia.gamestream.core.computers;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.lornelia.base.components.AppInfo;

import java.util.Locale;
import java.util.Random;

/**
 * 设备标识：getDeviceId 为系统设备号，getUniqueId 为本机首次生成并保存的 16 位十六进制串.
 */
public class IdentityManager {
    private static final String PREFS = "identity";
    private static final String KEY_UNIQUE_ID = "uniqueid";
    private static String uniqueId;

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // TextUtils.isEmpty covers both null and empty, so either case falls back to getUniqueId.
        return TextUtils.isEmpty(id) ? getUniqueId() : id;
    }

    /**
     * Synchronized so that concurrent first calls cannot generate two different ids.
     */
    public static synchronized String getUniqueId() {
        if (uniqueId == null) {
            SharedPreferences prefs = AppInfo.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            uniqueId = prefs.getString(KEY_UNIQUE_ID, null);
            if (uniqueId == null) {
                // %016x zero-pads to 16 digits and prints a negative long in two's complement, so
                // the id is always 16 lowercase hex digits; 255 gives 00000000000000ff.
                uniqueId = String.format(Locale.US, "%016x", new Random().nextLong());
                // apply writes in the background; meanwhile the cached field serves later calls.
                prefs.edit().putString(KEY_UNIQUE_ID, uniqueId).apply();
            }
        }
        return uniqueId;
    }
}
