package com.lornelia.cloud.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keep-alive service of the push connection (ServiceManager.keepAlive): it only keeps the app's
 * process running, and is started again by the system when killed.
 */
public class DLPushDaemoService extends Service {

    public static void start(Context context) {
        // On Android 8 and later, startService from the background throws IllegalStateException.
        context.startService(new Intent(context, DLPushDaemoService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY: the system recreates the service after killing it, with a null intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported.
        return null;
    }
}
