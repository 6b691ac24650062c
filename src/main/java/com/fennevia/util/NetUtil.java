/*
 * Reads the active network through ConnectivityManager. Both public methods go through
 * activeNetwork, and each treats a missing service, no active network, or a network that is not
 * connected as offline.
 */
package com.fennevia.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's network state.
 */
public class NetUtil {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may return null, and a null manager counts as no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * -1 when offline, else the connection type (ConnectivityManager.TYPE_MOBILE, TYPE_WIFI, ...).
     */
    public static int getNetworkState(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Example: a connected Wi-Fi network returns TYPE_WIFI, and a network that is still
        // connecting returns -1.
        return info != null && info.isConnected() ? info.getType() : -1;
    }
}
