package com.lornelia.gamestream.core.widget.virtualkeyboardview.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes the big guide images at a reduced size.
 */
public class BitmapDecoder {
    private static final BitmapDecoder INSTANCE = new BitmapDecoder();
    private int reqWidth;
    private int reqHeight;

    public static BitmapDecoder getInstence() {
        return INSTANCE;
    }

    /**
     * Options for images shown at about reqWidth x reqHeight; the sample size is worked out per
     * image in decodeBitmapResource.
     */
    public BitmapFactory.Options getOptions(int reqWidth, int reqHeight) {
        // Kept in the single instance until the next getOptions call; decodeBitmapResource uses
        // the latest pair.
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Two bytes per pixel, no alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return options;
    }

    /**
     * Options that decode at full size.
     */
    public BitmapFactory.Options getOptions(int sampleSize) {
        return getOptions(0, 0);
    }

    public Bitmap decodeBitmapResource(Resources res, int resId, BitmapFactory.Options options) {
        // This pass reads only the size, no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        int sampleSize = 1;
        // Doubles while both sides stay at or above the request. Example: 4000x3000 for 1000x700
        // gives 2 (2000x1500), 4 (1000x750), not 8 (500x375): sample size 4. A zero request leaves
        // 1.
        while (reqWidth > 0 && reqHeight > 0 && options.outWidth / (sampleSize * 2) >= reqWidth
                && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }
}
