/*
 * Builds one Gson at class load; every caller gets that instance.
 */
package com.lornelia.base.util;

import com.google.gson.Gson;

/**
 * 全局共用的 Gson.
 */
public class GsonHelper {
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
