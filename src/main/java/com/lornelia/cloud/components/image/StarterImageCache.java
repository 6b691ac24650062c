/*
 * Sets up Fresco with a size-limited disk cache under the app cache directory, and downloads a
 * startup image through it. The decoded bitmap is saved as a PNG, and that file's path is stored
 * in shared settings under STARTER_IMAGE_PATH_KEY. initialize must run before cacheStarterImage,
 * because cacheStarterImage uses Fresco.getImagePipeline and DalongApplication.getInstance. The
 * class is a lazily created singleton, and initialize sets starterPath to the cache directory plus
 * a "starter" subfolder.
 */
package com.lornelia.cloud.components.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lornelia.base.db.SPController;
import com.lornelia.cloud.components.DalongApplication;
import com.lornelia.cloud.core.common.ScreenConfig;
import com.lornelia.cloud.util.StorageUtil;
import com.lornelia.gamestream.core.utils.GSLog;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class StarterImageCache {
    /**
     * Disk cache limits in bytes, handed to Fresco's DiskCacheConfig: 100 MiB normally, 60 MiB
     * when disk space is low, 20 MiB when it is very low.
     */
    private static final int DISK_CACHE_MAX = 100 * 1024 * 1024;
    private static final int DISK_CACHE_MAX_LOW = 60 * 1024 * 1024;
    private static final int DISK_CACHE_MAX_VERY_LOW = 20 * 1024 * 1024;
    private static final String DISK_CACHE_DIR_NAME = "ImagePipeLine";
    private static final String LOG_TAG = "FrescoLoader";
    public static final String STARTER_IMAGE_FILE_NAME = "starter.png";
    public static final String STARTER_IMAGE_PATH_KEY = "KEY_STARTER_IMAGE_PATH";

    /**
     * Set only by initialize and null before it; it ends with a file separator, so a file name can
     * be appended directly.
     */
    public String starterPath;

    public static StarterImageCache getInstance() {
        return StarterImageCache.SingletonHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and class
     * initialization makes that creation happen once.
     */
    private static class SingletonHolder {
        private static final StarterImageCache INSTANCE = new StarterImageCache();
    }

    public void initialize(Context context) {
        ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(context)
                .setDownsampleEnabled(true);
        String dir = StorageUtil.getCacheDirPath(context);
        GSLog.info(LOG_TAG + " init");
        // An empty cache path throws IllegalStateException before Fresco.initialize is reached, so
        // Fresco stays uninitialized.
        if(TextUtils.isEmpty(dir)) {
            throw new IllegalStateException("the cache dir is null");
        }

        this.starterPath = dir + File.separator + "starter" + File.separator;
        GSLog.info(LOG_TAG + " --mStrStarterPath--> " + this.starterPath);
        if(!TextUtils.isEmpty(dir)) {
            DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(context)
                    .setBaseDirectoryPath(new File(dir))
                    .setBaseDirectoryName(DISK_CACHE_DIR_NAME)
                    .setMaxCacheSize(DISK_CACHE_MAX)
                    .setMaxCacheSizeOnLowDiskSpace(DISK_CACHE_MAX_LOW)
                    .setMaxCacheSizeOnVeryLowDiskSpace(DISK_CACHE_MAX_VERY_LOW)
                    .build();

            builder.setMainDiskCacheConfig(diskCacheConfig);
        }

        Fresco.initialize(context, builder.build());
    }

    /**
     * 缓存开机图片
     */
    public void cacheStarterImage(String url, final String dirPath, String fileName) {
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(
                Uri.parse(url))
                .setResizeOptions(new ResizeOptions(ScreenConfig.getInstance().width,
                        ScreenConfig.getInstance().height))
                .setProgressiveRenderingEnabled(true)
                .build();
        // The request is resized to the ScreenConfig width and height, and the application
        // instance is passed as the caller context.
        DataSource<CloseableReference<CloseableImage>>
                dataSource = Fresco.getImagePipeline()
                .fetchDecodedImage(imageRequest,
                        DalongApplication.getInstance());
        // CallerThreadExecutor runs the subscriber on whichever thread delivers the result, so the
        // file writing in writeBitmap happens on that thread.
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                // A null bitmap logs failure code 2 and leaves the stored path untouched, whereas
                // onFailureImpl clears it.
                if (bitmap == null) {
                    GSLog.info(LOG_TAG + " -------saveImageFromDataSource---failed---> " + "2");
                    return;
                }
                String path = writeBitmap(bitmap, dirPath, fileName);
                // An empty path from writeBitmap means dirPath was empty or the stream could not
                // be opened or written; the previously stored path is then kept.
                if (!TextUtils.isEmpty(path)) {
                    SPController.getInstance().setStringValue(StarterImageCache.STARTER_IMAGE_PATH_KEY, path);
                    GSLog.info(LOG_TAG + " -------saveImageFromDataSource---success---> " + path);
                } else {
                    GSLog.info(LOG_TAG + " -------saveImageFromDataSource---failed---> " + "1");
                }
            }

            @Override
            protected void onFailureImpl(
                    DataSource<CloseableReference<CloseableImage>> dataSource) {
                // A failed fetch clears the stored path by writing an empty string under
                // STARTER_IMAGE_PATH_KEY.
                SPController.getInstance().setStringValue(StarterImageCache.STARTER_IMAGE_PATH_KEY, "");
                GSLog.info(LOG_TAG + " -------saveImageFromDataSource---failed---> " + "3");
            }

        }, CallerThreadExecutor.getInstance());

    }

    /**
     * 将bitmap 写到文件中
     */
    private String writeBitmap(Bitmap bitmap, String dirPath, String fileName) {
        // Returns the written file's path, or an empty string when dirPath is empty or opening,
        // flushing or closing the stream throws. Missing directories are created first, and an
        // existing file of the same name is deleted, so the new PNG replaces it.
        if (TextUtils.isEmpty(dirPath)) {
            return "";
        }
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = null;
        try {
            file = new File(dirPath, fileName);
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream out = new FileOutputStream(file.getAbsolutePath());
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            return "";
        } catch (IOException e) {
            return "";
        }
        return file.toString();
    }
}
