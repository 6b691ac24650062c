/*
 * Reads the CHANNEL meta-data entry of the app's manifest as text, and returns an empty string
 * when it is absent or the package lookup fails.
 */
package com.lornelia.cloud.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The distribution channel when the APK carries none: the manifest's CHANNEL meta-data.
 */
public class ChannelUtil {

    public static String getDefaultChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all, so it is checked
            // before the lookup.
            if (info.metaData != null && info.metaData.get("CHANNEL") != null) {
                // String.valueOf also covers meta-data values that Android stores as numbers.
                return String.valueOf(info.metaData.get("CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return "";
    }
}
