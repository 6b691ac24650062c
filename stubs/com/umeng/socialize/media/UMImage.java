// Stand-in for the Umeng share SDK's image to share: a drawable resource or a bitmap, with a thumb.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    private int resId;
    private Bitmap bitmap;
    private UMImage thumb;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }

    public UMImage(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public int getResId() {
        return resId;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public UMImage getThumbImage() {
        return thumb;
    }
}
