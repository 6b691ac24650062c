package com.lornelia.gamestream.core.loader;

import android.graphics.Bitmap;

/**
 * The outcome of one image load.
 */
public interface IDLImageCallback {
    void onFail(Throwable e);

    /**
     * Two success forms: this one has no details, and the next one carries the URL actually loaded
     * and its bitmap.
     */
    void onSuccess();

    void onSuccess(String loadedUrl, Bitmap bitmap);
}
