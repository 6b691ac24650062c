package com.lornelia.cloud.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the app keeps its cached files.
 */
public class StorageUtil {

    /**
     * The app's external cache folder when storage is mounted, else its internal one.
     */
    public static String getCacheDirPath(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // getExternalCacheDir can still return null, so the internal folder is the fallback.
            dir = context.getExternalCacheDir();
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        // Empty string if neither folder is available.
        return dir == null ? "" : dir.getAbsolutePath();
    }
}
