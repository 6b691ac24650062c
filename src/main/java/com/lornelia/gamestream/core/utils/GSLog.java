/*
 * Logs under one fixed tag; info and warning are dropped unless mIsDebug is true, while severe is
 * written whatever the switch says.
 */
package com.lornelia.gamestream.core.utils;

import android.util.Log;

/**
 * 串流库日志；mIsDebug 打开时输出（调试模式同时让网络请求走系统代理）.
 */
public class GSLog {
    private static final String TAG = "GameStream";
    public static boolean mIsDebug = false;

    /**
     * String.valueOf turns a null msg into the text "null" before it reaches Log.
     */
    public static void info(String msg) {
        if (mIsDebug) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void warning(String msg) {
        if (mIsDebug) {
            Log.w(TAG, String.valueOf(msg));
        }
    }

    public static void severe(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
