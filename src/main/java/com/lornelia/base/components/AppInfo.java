/*
 * Keeps app-wide state in static fields: the app's version code and name from the package manager,
 * a develop-mode flag from a boolean resource, pre-release and V flags set by callers, and a weak
 * reference to a Context. obtainAppInfo must be called first, since it stores the context and
 * fills the version and develop values; the getters only return what was last stored. The
 * pre-release and V flags start false and change only through their setters.
 */
package com.lornelia.base.components;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lornelia.gamestream.core.R;

import java.lang.ref.WeakReference;

/**
 * 应用信息相关.
 */
public class AppInfo {
    private static final String TAG = "AppInfo";
    private static int mVersionCode;
    private static boolean mDevelopMode = false;
    private static boolean mIsPreReleaseMode = false;
    private static boolean mIsVMode = false;
    private static String mVersionName;
    /**
     * Held weakly so this class does not keep the Context alive; getContext() returns null once
     * that Context has been collected.
     */
    private static WeakReference<Context> mContext;

    /**
     * 获取应用版本信息。
     */
    public static void obtainAppInfo(Context context) {
        // No step depends on an earlier one, since each lookup reads the passed context directly
        // rather than mContext.
        setContext(context);
        setVersionCode(context);
        setVersionName(context);
        setDevelopMode(context);
    }


    /**
     * 上下文
     */
    public static Context getContext() {
        // mContext is null until obtainAppInfo has run, so calling this earlier throws
        // NullPointerException.
        return mContext.get();
    }

    /**
     * 获取版本号
     */
    public static int getVersionCode() {
        return mVersionCode;
    }


    /**
     * 获取版本名称
     */
    public static String getVersionName() {
        return mVersionName;
    }

    /**
     * 获取切换模式:true-自切换 false-正常模式
     */
    public static boolean isDevelopMode() {
        return mDevelopMode;
    }


    /**
     * 获取预发布模式:true-预发布 false-正式环境
     */
    public static boolean isPreReleaseMode() {
        return mIsPreReleaseMode;
    }


    /**
     * 获取v标:true-有v false-无v
     */
    public static boolean isVMode() {
        return mIsVMode;
    }


    /**
     * 设置预发布模式.
     */
    public static void setPreRelease(boolean mode) {
        mIsPreReleaseMode = mode;
    }


    /**
     * 设置v标.
     */
    public static void setVMode(boolean vMode) {
        mIsVMode = vMode;
    }


    /**
     * 设置上下文
     */
    private static void setContext(Context context) {
        mContext = new WeakReference<>(context);
    }


    /**
     * 设置版本名称
     */
    private static void setVersionName(Context context) {
        // If the package cannot be found, the error is logged and mVersionName keeps its previous
        // value, which is null on the first call.
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            mVersionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }


    /**
     * 设置版本号
     */
    private static void setVersionCode(Context context) {
        // On a failed lookup mVersionCode keeps its previous value, 0 if it was never set.
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            mVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }


    /**
     * 设置当前模式:true:自切换 false:正常模式
     */
    public static void setDevelopMode(Context mAppContext) {
        // A null context turns develop mode off instead of failing; otherwise the value comes from
        // the dl_isDevelopMode boolean resource.
        if (null == mAppContext) {
            mDevelopMode = false;
            return;
        }
        mDevelopMode = mAppContext.getResources().getBoolean(R.bool.dl_isDevelopMode);
    }

    /**
     * 设置当前模式:true自切换 false正常模式
     */
    public static void setDevelopMode(boolean developMode) {
        // Overrides whatever the resource gave; a later obtainAppInfo call reads the resource
        // again and replaces this value.
        mDevelopMode = developMode;
    }
}
