/*
 * tintStatusBar gives the status bar an opaque, darkened colour on Lollipop and later.
 * setStatusBarDarkMode asks for dark icons through the platform flag on Marshmallow and later, and
 * below that through a MIUI-only window method found by reflection.
 */
package com.lornelia.gamestream.core.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Colours the status bar and switches its icons to dark.
 */
public class SystemBarHelper {

    /**
     * Colours the status bar; alpha (0..1) darkens the colour.
     */
    public static void tintStatusBar(Activity activity, int color, float alpha) {
        // setStatusBarColor needs API 21, so older systems are left unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // The translucent flag must be cleared and the bar-background flag set, or the colour
        // given to setStatusBarColor is not drawn.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // a is a brightness factor: alpha 0 gives 255 (colour kept), 0.5 gives 127, and 1 gives 0
        // (black).
        int a = (int) (255 * (1 - alpha));
        // Each channel is scaled by a/255; for example red 200 with alpha 0.5 gives 200*127/255 =
        // 99.
        int r = (color >> 16 & 0xff) * a / 255;
        int g = (color >> 8 & 0xff) * a / 255;
        int b = (color & 0xff) * a / 255;
        // The input colour's own alpha byte is dropped, so the result is fully opaque.
        window.setStatusBarColor(0xff000000 | r << 16 | g << 8 | b);
    }

    public static void setStatusBarDarkMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            // OR-ing keeps the other system UI flags already set on the decor view.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            setStatusBarDarkModeForMIUI6(activity.getWindow(), true);
        }
    }

    /**
     * MIUI's own extra flag for dark status bar icons.
     */
    public static boolean setStatusBarDarkModeForMIUI6(Window window, boolean darkmode) {
        // Returns false when any lookup or call fails, for example where the MIUI class does not
        // exist, so the caller can tell whether the flag was applied.
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method setExtraFlags = window.getClass().getMethod("setExtraFlags", int.class, int.class);
            // setExtraFlags takes a value and a mask: the mask names the dark-mode bit, and the
            // value sets or clears it.
            setExtraFlags.invoke(window, darkmode ? darkModeFlag : 0, darkModeFlag);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
