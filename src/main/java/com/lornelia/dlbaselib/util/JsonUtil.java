/*
 * Serializes any object to JSON using the shared Gson instance from GsonHelper.
 */
package com.lornelia.dlbaselib.util;

import com.lornelia.base.util.GsonHelper;

/**
 * 对象转 JSON.
 */
public class JsonUtil {

    public static String toJson(Object object) {
        return GsonHelper.getGson().toJson(object);
    }
}
