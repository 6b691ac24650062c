/*
 * Holds one process-wide image loader and forwards display and bitmap-loading requests to it. It
 * also has a local helper that decodes a drawable resource down-sampled toward a requested size.
 * init must be given an IDLImageLoader before any displayImage or loadAsBitmap call, or that call
 * throws IllegalStateException. The forwarding methods add nothing beyond that check.
 * decodeBitmapImageFromResouce never touches the injected loader: it reads the image bounds, picks
 * a power-of-two sample size with caculateInSampleSize, decodes, and retries once at double the
 * sample size if decoding fails.
 */
package com.lornelia.gamestream.core.loader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public class DLImageLoader {

    /**
     * Set by init and shared by every forwarding call; it stays null until init runs, and a later
     * init call replaces it.
     */
    private IDLImageLoader mLoader;

    private DLImageLoader() {

    }

    public static DLImageLoader getInstance() {
        return InstanceHolder.instance;
    }

    public void init(@android.support.annotation.NonNull IDLImageLoader loader) {
        mLoader = loader;
    }

    public void displayImage(@android.support.annotation.NonNull ImageView imageView, @android.support.annotation.NonNull String imageUrl) {
        // ensureLoader returns true when no loader is set, so this throws before the null loader
        // would be dereferenced; every overload below repeats the same check.
        if (ensureLoader()) {
            throw new IllegalStateException("init method should be call first!");
        }
        mLoader.displayImage(imageView, imageUrl);
    }

    public void displayImage(@android.support.annotation.NonNull ImageView imageView, @android.support.annotation.NonNull String imageUrl, int reqWidth, int reqHeight) {
        if (ensureLoader()) {
            throw new IllegalStateException("init method should be call first!");
        }
        mLoader.displayImage(imageView, imageUrl, reqWidth, reqHeight);
    }

    public void displayImage(@android.support.annotation.NonNull ImageView imageView, @android.support.annotation.NonNull String imageUrl, IDLImageCallback listener) {
        if (ensureLoader()) {
            throw new IllegalStateException("init method should be call first!");
        }
        mLoader.displayImage(imageView, imageUrl, listener);
    }

    public void displayImage(@android.support.annotation.NonNull ImageView imageView, @android.support.annotation.NonNull String imageUrl, int reqWidth, int reqHeight, IDLImageCallback listener) {
        if (ensureLoader()) {
            throw new IllegalStateException("init method should be call first!");
        }
        mLoader.displayImage(imageView, imageUrl, reqWidth, reqHeight, listener);
    }


    public void displayImage(@android.support.annotation.NonNull ImageView imageView, @android.support.annotation.DrawableRes int resId) {
        if (ensureLoader()) {
            throw new IllegalStateException("init method should be call first!");
        }
        mLoader.displayImage(imageView, resId);
    }

    public void displayImage(@android.support.annotation.NonNull ImageView imageView, @android.support.annotation.DrawableRes int resId, int reqWidth, int reqHeight) {
        if (ensureLoader()) {
            throw new IllegalStateException("init method should be call first!");
        }
        mLoader.displayImage(imageView, resId, reqWidth, reqHeight);
    }

    public void loadAsBitmap(@android.support.annotation.NonNull Context context, @android.support.annotation.NonNull String imegeUrl, int reqWidth, int reqHeight, IDLImageCallback listener) {
        if (ensureLoader()) {
            throw new IllegalStateException("init method should be call first!");
        }
        mLoader.loadAsBitmap(context, imegeUrl, reqWidth, reqHeight, listener);
    }

    /**
     * True means the loader is missing, not present; every caller throws when this returns true.
     */
    private boolean ensureLoader() {
        return mLoader == null;
    }

    /**
     * 从资源id种获取指定大小的位图
     *
     * @param res       Resource
     * @param resId     int, 资源id
     * @param reqWidth  int , 期望的宽度，必须>0
     * @param reqHeight int , 期望的高度，必须>0
     * @return bitamp 可能为null
     */
    public Bitmap decodeBitmapImageFromResouce(Resources res, int resId, int reqWidth, int reqHeight) {
        // Zero or negative sizes are rejected before any decoding is attempted.
        if (reqWidth <= 0 || reqHeight <= 0) {
            throw new IllegalArgumentException("reqWidth or reqHeight can't be 0");
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight without allocating pixel memory, giving
        // caculateInSampleSize the source dimensions.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = caculateInSampleSize(options, reqWidth, reqHeight);
        // Must be reset so the next decode returns pixels instead of only bounds.
        options.inJustDecodeBounds = false;
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeResource(res, resId, options);
        } catch (Exception | OutOfMemoryError e) {
            // 降低位图大小
            options.inJustDecodeBounds = true;
            // On the retry path the bounds are read again, the sample size is doubled (for example
            // 2 becomes 4, halving each side once more) and the image is decoded a second time. If
            // that decode also throws, the error propagates to the caller.
            BitmapFactory.decodeResource(res, resId, options);
            options.inSampleSize = options.inSampleSize * 2;
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeResource(res, resId, options);
        }
        return bitmap;
    }

    /**
     * Doubles the sample size while half the source, divided by the current size, still exceeds
     * the request. Example: a 1000x800 source with a 200x200 request gives halves of 500x400. At
     * 1, 400>200 and 500>=200, so it becomes 2. At 2, 200>200 fails, so it returns 2. A source
     * already within the request returns 1.
     */
    private int caculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        final int height = options.outHeight;
        final int width = options.outWidth;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
            // Reached only when the source exceeds the request by less than double. For example,
            // 300x300 with a 200x200 request never enters the loop, yet it is still halved to
            // 150x150.
            if (inSampleSize == 1){
                inSampleSize = 2;// 确保有一点点左右调整
            }
        }
        return inSampleSize;
    }

    /**
     * Holder class, so the singleton is built on the first getInstance call, under the JVM's
     * one-time class initialization, rather than when DLImageLoader itself loads.
     */
    private static class InstanceHolder {
        private static final DLImageLoader instance = new DLImageLoader();
    }

}
