/*
 * Base application that stores itself in a static field at construction, so getInstance returns
 * the running application to code without a Context. Its onCreate logs the screen size, gathers
 * app info, then calls the subclass hooks for the image loader, services and components in that
 * fixed order. It also resolves the current process name from the running-process list.
 */
package com.lornelia.cloud.components;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;

import com.lornelia.base.components.AppInfo;

import java.util.Iterator;
import java.util.List;

public abstract class DalongApplication extends Application {

    private static DalongApplication instance = null;

    public DalongApplication() {
        // Assigned in the constructor rather than onCreate, so getInstance already returns this
        // object to code that runs before onCreate.
        instance = this;
    }

    public static DalongApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //得到屏幕的宽高尺寸。
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        Rect rect = new Rect(0, 0, dm.widthPixels, dm.heightPixels);
        Log.d("initImageLoader()宽高：",rect.width()+" "+rect.height());

        //初始化应用信息
        AppInfo.obtainAppInfo(this);

        // The three abstract hooks run in this order, after AppInfo.obtainAppInfo; a subclass
        // whose later hook uses what an earlier hook set up depends on this order.
        initImageLoader();

        initServices();

        //初始化组件
        initComponents();

    }

    /**
     * 获取进程名
     * @param context
     * @return
     */
    protected String getProcessName(Context context) {
        return getProcessName(context, android.os.Process.myPid());
    }

    /**
     * 获取进程名
     * @param context
     * @param pid
     * @return
     */
    protected String getProcessName(Context context, int pid) {
        // Returns an empty string, not null, when the service, the process list or a matching pid
        // is missing.
        ActivityManager am = ((ActivityManager) context.getSystemService(ACTIVITY_SERVICE));
        if (am == null) {
            return "";
        }
        List processes = am.getRunningAppProcesses();
        if (processes == null) {
            return "";
        }
        Iterator i = processes.iterator();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return "";
    }

    protected abstract void initServices();

    protected abstract void initComponents();

    protected abstract void initImageLoader();
}
