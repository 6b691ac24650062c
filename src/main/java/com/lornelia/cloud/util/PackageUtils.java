/*
 * Static helpers around PackageManager and system intents for reading APK and installed-app
 * versions and for launching, installing and uninstalling packages. Each method catches every
 * exception and either returns a default ("0" for version names, 0 for version codes) or does
 * nothing. Callers therefore cannot tell a failure from a real result.
 */
package com.lornelia.cloud.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class PackageUtils {

	public static final String APP_PACKAGE = "com.lornelia.cloud";

	// 获取apk文件的版本
	public static String getApkVersionName(Context context, String apkFile){
		String name = "0";
		try{
			PackageManager pm = context.getPackageManager();
			// getPackageArchiveInfo yields null for a file it cannot parse; the resulting
			// NullPointerException is caught and "0" is returned.
			name = pm.getPackageArchiveInfo(apkFile, PackageManager.GET_ACTIVITIES).versionName;
		}catch(Exception ex){

		}
		return name;
	}

	// 判断是否安装apk
	public static boolean isPackageInstalled(Context context, String packageName) {
		// Relies on getVersionCode's 0 fallback, so a package whose lookup throws, or whose
		// version code is 0, reports as not installed.
		return getVersionCode(context, packageName) != 0;
	}

	public static int getVersionCode(Context context, String packageName){
		int code = 0;
		try {
			PackageManager pm = context.getPackageManager();
			code = pm.getPackageInfo(packageName, 0).versionCode;
		}catch (Exception ex){

		}
		return code;
	}

	// 获取已安装的apk版本
	public static String getInstalledVersionName(Context context,String packageName){
		String result = "0";
		try {
			PackageManager pm = context.getPackageManager();
			result = pm.getPackageInfo(packageName, 0).versionName;
		} catch (Exception ex){

		}
		return result;
	}

	// 启动app
	public static void launchApp(Context context,String packageName){
		Intent intent;
		try {
			intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
			context.startActivity(intent);
		} catch (Exception ex){
		}
	}

	// 安装Apk
	public static void installApk(Context context, String apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", new File(apkFile));
			intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
		}else {
			Uri apkUri = Uri.parse("file://" + apkFile);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
		}
		try{
			context.startActivity(intent);
		} catch (Exception ex){

		}
	}

	// 卸载apk
	public static void uninstallApp(Context context, String package_name) {
		try{
			Intent uninstall_intent = new Intent();
			uninstall_intent.setAction(Intent.ACTION_DELETE);
			// The "package:" scheme URI names the app that ACTION_DELETE asks the system to
			// remove.
			uninstall_intent.setData(Uri.parse("package:" + package_name));
			context.startActivity(uninstall_intent);
		} catch (Exception ex){

		}
	}

}
