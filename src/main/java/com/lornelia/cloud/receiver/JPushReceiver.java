/*
 * Receives push-service broadcasts and turns them into app state: the registration id is saved to
 * preferences, and a new-message flag is set to "yes" on custom messages and received
 * notifications and to "no" when a notification is opened. Received notifications are stored
 * through AppCacheHelper as PushMessage records and announced with an app broadcast. Opened ones
 * are marked opened by their notification id and bring up MessageActivity. Each incoming intent's
 * extras are first logged through bundleToString.
 */
package com.lornelia.cloud.receiver;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lornelia.cloud.app.message.MessageActivity;
import com.lornelia.cloud.bean.PushMessage;
import com.lornelia.cloud.util.AppCacheHelper;
import com.lornelia.cloud.util.SpUtil;
import com.fennevia.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {

    private static String TAG = "JPush";
    private NotificationManager notificationManager;
    private boolean enabled = true;

    /**
     * Dispatches on the intent action, and each branch reads its own extra key; any other action
     * is only logged.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        Bundle bundle = intent.getExtras();
        Logger.info(TAG, "[JPushReceiver] onReceive - " + intent.getAction() + ", extras: " + bundleToString(bundle));

        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            SpUtil.putString(context, "registrationId", regId);
            Logger.info(TAG, "[JPushReceiver] 接收Registration Id : " + regId);
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            // The custom-message branch only sets the flag and logs the payload; it stores no
            // PushMessage.
            SpUtil.putString(context, "hasNewMessage", "yes");
            Logger.info(TAG, "[JPushReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            SpUtil.putString(context, "hasNewMessage", "yes");
            handleNotificationIntent(context, intent);
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            // Opening a notification clears the flag before handleNotificationIntent marks the
            // stored message as opened.
            SpUtil.putString(context, "hasNewMessage", "no");
            handleNotificationIntent(context, intent);
        } else {
            Logger.info(TAG, "[JPushReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * A received notification is kept as a push message for the message list, which the new-message
     * broadcast tells; an opened one is marked opened and opens the message list.
     */
    @SuppressLint("SimpleDateFormat")
    private void handleNotificationIntent(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // The same notification id keys both the stored PushMessage and the later opened mark,
        // which links the two events.
        int notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
        if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            AppCacheHelper.markPushMessageOpened(notificationId);
            // A receiver context is not an Activity, so startActivity needs
            // FLAG_ACTIVITY_NEW_TASK; without it Android throws.
            context.startActivity(new Intent(context, MessageActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return;
        }
        JSONObject extra;
        try {
            // A missing extra defaults to "{}", and unparsable JSON falls back to an empty object.
            // Either way the optString calls below return their defaults: "no" for unicast and an
            // empty string for the others.
            extra = new JSONObject(bundle.getString("cn.jpush.android.EXTRA", "{}"));
        } catch (JSONException e) {
            extra = new JSONObject();
        }
        // The receive time is formatted in local time as year.month.day hour:minute:second, with
        // dots between the date parts.
        AppCacheHelper.addPushMessage(new PushMessage(notificationId, extra.optString("unicast", "no"),
                extra.optString("msgid"), new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(new Date()),
                bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE"), bundle.getString("cn.jpush.android.ALERT"),
                extra.optString("action"), extra.optString("action_param")));
        context.sendBroadcast(new Intent("com.lornelia.cloud.MESSAGE_RECEIVED_ACTION"));
    }


    /**
     * Builds one "\nkey:..., value:..." line per extra for logging. The id and connection-change
     * keys are read as int and boolean because getString gives null for non-string values.
     */
    private static String bundleToString(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // An empty extra adds no line and only logs a note. Otherwise each JSON key gets
                // its own line, e.g. {"msgid":"7"} gives "key:cn.jpush.android.EXTRA, value:
                // [msgid - 7]". Malformed JSON adds nothing.
                if (bundle.getString("cn.jpush.android.EXTRA").isEmpty()) {
                    Logger.info(TAG, "This message has no Extra data");
                } else {
                    try {
                        JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                        Iterator<String> it = json.keys();
                        while (it.hasNext()) {
                            String myKey = it.next().toString();
                            sb.append("\nkey:" + key + ", value: [" + myKey + " - " + json.optString(myKey) + "]");
                        }
                    } catch (JSONException e) {
                        Logger.info(TAG, "Get message extra JSON error!");
                    }
                }
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

}
