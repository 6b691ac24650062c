/*
 * Decides whether to start the DLPushDaemoService keep-alive service and starts it through a
 * lazily created singleton. Before Android O, it starts the service when it is not listed as
 * running in the app's default process. From O on, running state is ignored: it starts the service
 * only from the main process and only while the static keepAliveDisabled flag is false. Process
 * names come from ActivityManager lookups that fall back to "" when nothing matches.
 */
package com.lornelia.cloud.service;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.lornelia.gamestream.core.utils.GSLog;

import java.util.Iterator;
import java.util.List;

/**
 * @描述 保活管理类
 */
public class ServiceManager {

    private static final String TAG = "DLServiceManager";
    /**
     * Public mutable switch, read only on Android O and later; older versions start the service
     * regardless of it.
     */
    public static boolean keepAliveDisabled = false;

    /**
     * 静态内部类单例模式
     */
    public static ServiceManager getInstance() {
        return ServiceManagerHolder.INSTANCE;
    }

    /**
     * The instance is created once, when getInstance first touches this holder class, relying on
     * JVM class initialization.
     */
    private static final class ServiceManagerHolder {
        private static final ServiceManager INSTANCE = new ServiceManager();
    }

    /**
     * 开启保活服务
     */
    public void keepAlive(Context context) {
        boolean needKeepAlive = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (!isServiceRunning(context, DLPushDaemoService.class.getName())) {
                needKeepAlive = true;
            }
        } else if (!keepAliveDisabled && getCurrentProcessName(context).equals(context.getPackageName())) {
            needKeepAlive = true;
        }
        GSLog.info(TAG + " needKeepAlive " + needKeepAlive);
        if (needKeepAlive) {
            startDaemonService(context);
        }
    }

    private void startDaemonService(Context context) {
        DLPushDaemoService.start(context);
    }

    private boolean isServiceRunning(Context context, String serviceName) {
        if (context == null) return false;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();
        if (manager != null && !TextUtils.isEmpty(packageName)) {
            // Integer.MAX_VALUE asks for every running service; a match needs the app's package as
            // the process name and the exact class name.
            Iterator<ActivityManager.RunningServiceInfo> iterator = manager.getRunningServices(Integer.MAX_VALUE).iterator();
            while (iterator.hasNext()) {
                ActivityManager.RunningServiceInfo info = iterator.next();
                if (packageName.equals(info.process) && serviceName.equals(info.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    private String getCurrentProcessName(Context context) {
        return getProcessName(context, android.os.Process.myPid());
    }

    private String getProcessName(Context context, int pid) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        if (am == null) return "";
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
        if (runningAppProcesses == null) return "";
        for (ActivityManager.RunningAppProcessInfo procInfo : runningAppProcesses) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return "";
    }

}
