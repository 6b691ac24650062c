/*
 * Writes tagged lines to the Android log. Verbose, debug and info lines appear only while
 * GSLog.mIsDebug is true, and error lines are written regardless of it.
 */
package com.fennevia.util;

import android.util.Log;

import com.lornelia.gamestream.core.utils.GSLog;

/**
 * Tagged log lines, written only while debugging is on (GSLog.mIsDebug); errors always.
 */
public class Logger {

    public static boolean isDebug() {
        return GSLog.mIsDebug;
    }

    public static void log(String tag, String msg) {
        if (isDebug()) {
            // String.valueOf writes a null message as the text "null".
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        if (isDebug()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg) {
        if (isDebug()) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
