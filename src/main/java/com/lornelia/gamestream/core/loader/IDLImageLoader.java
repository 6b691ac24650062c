/*
 * Declares the loader operations: show a url or a resource id in an ImageView, optionally at a
 * requested size or with a callback. It can also load a url into a Bitmap for a Context and
 * deliver it through the callback.
 */
package com.lornelia.gamestream.core.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * The image library DLImageLoader hands its work to.
 */
public interface IDLImageLoader {
    void displayImage(ImageView imageView, String imageUrl);

    /**
     * reqWidth and reqHeight give the size the image is asked for; how they are applied is left to
     * the implementation.
     */
    void displayImage(ImageView imageView, String imageUrl, int reqWidth, int reqHeight);

    void displayImage(ImageView imageView, String imageUrl, IDLImageCallback listener);

    void displayImage(ImageView imageView, String imageUrl, int reqWidth, int reqHeight, IDLImageCallback listener);

    void displayImage(ImageView imageView, int resId);

    void displayImage(ImageView imageView, int resId, int reqWidth, int reqHeight);

    void loadAsBitmap(Context context, String imageUrl, int reqWidth, int reqHeight, IDLImageCallback listener);
}
