/*
 * Static helpers that start image work on the shared executor from GameStreamExecutor.
 * downloadImage fetches a bitmap through the DLImageLoader singleton, which must already be
 * initialized, then hands it and the URL to a DownloadTask. saveScreenCut passes an Image straight
 * to a ScreenCutSaveTask.
 */
package com.lornelia.gamestream.core.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.Image;

import com.lornelia.gamestream.core.loader.DLImageLoader;
import com.lornelia.gamestream.core.loader.IDLImageCallback;
import com.lornelia.gamestream.core.task.DownloadTask;
import com.lornelia.gamestream.core.task.ScreenCutSaveTask;
import com.lornelia.gamestream.core.utils.GameStreamExecutor;

public class ImageTools {

    // 下载图片
    public static void downloadImage(final Context context, final String url, final DownloadTask.DownloadCallback callback) {
        DLImageLoader.getInstance().loadAsBitmap(context, url, 0, 0, new IDLImageCallback() {
            @Override
            public void onFail(Throwable e) {
                // A load failure reports false with null values, and the callback is optional
                // here. On success it is passed to DownloadTask as given.
                if (callback != null) {
                    callback.onDownload(false, null, null);
                }
            }

            // The no-argument success callback is ignored; only the variant carrying the bitmap
            // starts the task.
            @Override
            public void onSuccess() {

            }

            @Override
            public void onSuccess(String loadedUrl, Bitmap bitmap) {
                new DownloadTask(context, bitmap, callback).executeOnExecutor(GameStreamExecutor.getInstance().getExecutor(),url);
            }
        });
    }

    // 保存截屏
    public static void saveScreenCut(Context context, Image image, ScreenCutSaveTask.ScreenCutCallback callback) {
        new ScreenCutSaveTask(context, callback).executeOnExecutor(GameStreamExecutor.getInstance().getExecutor(),image);
    }

}
