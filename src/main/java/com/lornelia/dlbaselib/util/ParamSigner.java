/*
 * Builds the text that gets signed: the params sorted by key through a TreeMap, joined as
 * key=value pairs with ampersands, with null values written as empty.
 */
package com.lornelia.dlbaselib.util;

import android.content.Context;

import java.util.Map;
import java.util.TreeMap;

/**
 * 签名原文: 按键名排序的 key=value, 以 & 连接. 只含调用时 map 里已有的键, 所以 auth 要最后放入.
 */
public class ParamSigner {

    public static String join(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        // Example: {b=2, a=1, c=null} becomes a=1&b=2&c=.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        return text.toString();
    }

    /** 开放平台的签名原文: 参数原文后接合作方密钥. */
    public static String sign(Map<String, String> params, String key, Context context) {
        return join(params) + "&key=" + key;
    }
}
