// Stand-in for umeng analytics: events are only logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Events only reach Logcat here, not Umeng's servers; onResume and onPause do nothing.
 */
public class MobclickAgent {
    public static void onEvent(Context context, String eventId) {
        Log.i("MobclickAgent", "event " + eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        Log.i("MobclickAgent", "event " + eventId + " " + attributes);
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
