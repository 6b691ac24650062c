/*
 * Builds the websocket address by adding uname and mark as query parameters to a fixed base
 * address.
 */
package com.lornelia.base.communication.websocket;

import android.net.Uri;

/**
 * websocket 地址.
 */
public class WebSocketHelper {
    private static final String WS_URL = "ws://swl.example:9092/ws";

    public static String getWsUrl(String userName, String mark) {
        // Uri.Builder percent-encodes both values, so spaces or symbols in them keep the address
        // valid.
        return Uri.parse(WS_URL).buildUpon()
                .appendQueryParameter("uname", userName)
                .appendQueryParameter("mark", mark)
                .build().toString();
    }
}
