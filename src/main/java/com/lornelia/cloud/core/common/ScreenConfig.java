/*
 * Reads the display's pixel width and height from the application context's metrics on the first
 * request, then hands that same snapshot to every later caller.
 */
package com.lornelia.cloud.core.common;

import android.util.DisplayMetrics;

import com.lornelia.base.components.AppInfo;

/**
 * The screen's size in pixels, read once.
 */
public class ScreenConfig {

    private static ScreenConfig instance;

    public final int width;
    public final int height;

    private ScreenConfig(DisplayMetrics metrics) {
        width = metrics.widthPixels;
        height = metrics.heightPixels;
    }

    /**
     * Synchronized so two threads asking first cannot both build one; the sizes stay fixed
     * afterwards, so a rotation is not reflected.
     */
    public static synchronized ScreenConfig getInstance() {
        if (instance == null) {
            instance = new ScreenConfig(AppInfo.getContext().getResources().getDisplayMetrics());
        }
        return instance;
    }
}
