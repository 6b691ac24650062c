/*
 * Runs the save on a background thread. doInBackground writes the given bitmap through
 * ScreenCutSaveTask.saveBitmap, and onPostExecute reports the result to the callback on the main
 * thread.
 */
package com.lornelia.gamestream.core.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;

/**
 * Saves a downloaded image, named after its url, in the pictures folder.
 */
public class DownloadTask extends AsyncTask<String, Void, File> {
    private final Context context;
    private final Bitmap bitmap;
    private final DownloadCallback callback;

    public DownloadTask(Context context, Bitmap bitmap, DownloadCallback callback) {
        this.context = context;
        this.bitmap = bitmap;
        this.callback = callback;
    }

    @Override
    protected File doInBackground(String... urls) {
        // Only the first url is used, and only to form the file name, since the bitmap is already
        // in memory. Equal urls give equal hashCodes and so the same name, and the number after
        // image_ can be negative.
        return ScreenCutSaveTask.saveBitmap(context, bitmap, "image_" + urls[0].hashCode());
    }

    @Override
    protected void onPostExecute(File file) {
        // A null file counts as failure and is reported with a null path and a null uri. With no
        // callback, the result is dropped.
        if (callback != null) {
            callback.onDownload(file != null, file == null ? null : file.getAbsolutePath(),
                    file == null ? null : Uri.fromFile(file));
        }
    }

    public interface DownloadCallback {
        void onDownload(boolean success, String path, Uri uri);
    }
}
