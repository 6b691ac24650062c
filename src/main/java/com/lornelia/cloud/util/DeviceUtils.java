package com.lornelia.cloud.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Identifiers of this device that requests carry.
 */
public class DeviceUtils {

    /**
     * The device id; apps may no longer read the IMEI, so the Android id stands for it.
     */
    public static String getImei(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Callers get an empty string, never null, when no id is available.
        return TextUtils.isEmpty(id) ? "" : id;
    }

    public static String getWifiMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        // Empty string, never null, when there is no Wi-Fi service, no connection info or no
        // address.
        return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
    }
}
