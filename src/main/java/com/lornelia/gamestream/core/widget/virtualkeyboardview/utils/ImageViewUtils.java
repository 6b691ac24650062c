/*
 * Detaches an ImageView's drawable and, if it is a BitmapDrawable, recycles its bitmap. A null
 * view is ignored.
 */
package com.lornelia.gamestream.core.widget.virtualkeyboardview.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Frees the bitmap of a guide image once its dialog closes.
 */
public class ImageViewUtils {

    public static void recycleImageViewBitMap(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        Drawable drawable = imageView.getDrawable();
        // The view lets go of the drawable before the recycle call, so it is never left holding a
        // recycled bitmap.
        imageView.setImageDrawable(null);
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // The isRecycled check makes a second call on the same bitmap do nothing.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}
