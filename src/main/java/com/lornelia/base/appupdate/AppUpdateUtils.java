/*
 * Helpers for a downloaded update. The file path comes from the UpdateAppBean's target folder and
 * file name, getInstallAppIntent builds an installer intent for that file, and installApp starts
 * it. It also checks whether the app's own process is in the foreground, and draws any Drawable,
 * such as the app icon, into a Bitmap.
 */
package com.lornelia.base.appupdate;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.lornelia.base.io.appupdate.UpdateAppBean;

import java.io.File;
import java.util.List;

/**
 * Where a downloaded update goes, and how it is installed.
 */
public class AppUpdateUtils {

    /**
     * The downloaded file: the bean's target folder plus the file name of its url.
     */
    public static File getAppFile(UpdateAppBean updateApp) {
        // Only builds the path; the file may not exist yet.
        return new File(updateApp.getTargetPath(), updateApp.getFileName());
    }

    /**
     * The settings key under which the downloaded file's hash is kept.
     */
    public static String getFileHashKey(UpdateAppBean updateApp) {
        // The key depends only on the file name, so two updates with the same file name share one
        // stored hash.
        return "key_file_hash_" + updateApp.getFileName();
    }

    public static Intent getInstallAppIntent(Context context, File appFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a context that is not an activity start the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority must match a provider declared in the manifest as the package name
            // plus ".fileprovider", or getUriForFile throws IllegalArgumentException.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", appFile);
        } else {
            uri = Uri.fromFile(appFile);
        }
        // The package-archive MIME type routes the intent to the system installer.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        return intent;
    }

    public static void installApp(Context context, File appFile) {
        context.startActivity(getInstallAppIntent(context, appFile));
    }

    /**
     * Whether this app's process is the one in the foreground.
     */
    public static boolean isAppForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A null service or a null process list both lead to false.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only a process whose name equals the package name counts, so the app's other
            // processes are ignored.
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && TextUtils.equals(process.processName, context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static Drawable getAppIcon(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return context.getPackageManager().getApplicationIcon(info);
    }

    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // Hands back the drawable's own bitmap rather than drawing a new one.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A drawable with no intrinsic size reports -1 and is drawn at 1x1, so createBitmap never
        // receives a zero or negative size.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
