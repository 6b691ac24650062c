/*
 * Static helpers that adjust the status bar by ROM and API level: making it transparent, tinting
 * it, switching its icons between light and dark, and reading its height. The light-mode entry
 * points check MIUI, then Flyme, then other System UI ROMs, then fall back to the standard API 23
 * flag, so a ROM matching several checks takes the first. Some paths replace all system UI flags
 * while others edit one bit, so call order changes the final flags.
 */
package com.lornelia.cloud.core.common.component.statusbar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lornelia.cloud.core.common.component.titlebar.TitleBarHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.UUID;

/**
 * 状态栏工具类
 */
public class StatusBarUtil {

    /**
     * Used in place of SYSTEM_UI_FLAG_LIGHT_STATUS_BAR on API 21–22 System UI ROMs, where the
     * standard constant does not exist.
     */
    private static final int STATUS_BAR_FLAG = 1 << 4;

    public static boolean isStatusBarModeSupported() {
        return RomUtils.isMiui() || RomUtils.isFlyme() || (RomUtils.isSystemUiRom() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Reads the platform's status_bar_height dimension in pixels; if the resource were not found
     * the id would be 0 and the lookup would throw.
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(resourceId);
    }

    public static int generateViewId() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return View.generateViewId();
        } else {
            // Below API 17 the hash of a random UUID is used, which can be any int.
            return UUID.randomUUID().hashCode();
        }
    }



    /**
     * 设置状态栏透明
     */
    public static void setTranslucentStatus(Window window) {
        // MIUI and Flyme get a transparent bar from API 21 and the translucent flag on API 19–20;
        // other ROMs get transparency only from 21 (System UI) or 23 (the rest), and older devices
        // are left unchanged.
        if (RomUtils.isMiui() || RomUtils.isFlyme()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setTransparentStatus(window);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                window.addFlags((WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS));
            }
        } else if (RomUtils.isSystemUiRom() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setTransparentStatus(window);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setTransparentStatus(window);
        }
    }

    /**
     * 清除亮色状态栏
     */
    public static void clearLightStatusBar(Window window) {
        if (RomUtils.isMiui()) {
            setMiuiLightMode(window, false);
        } else if (RomUtils.isFlyme()) {
            setTitleBarLightMode(window, false);
        } else if (RomUtils.isSystemUiRom()) {
            setSystemUiLightMode(window, false);
        } else {
            setMarshmallowLightMode(window, false);
        }
    }

    /**
     * 设置状态栏黑色字体图标，
     */
    public static void setLightStatusBar(Window window) {
        if (RomUtils.isMiui()) {
            setMiuiLightMode(window, true);
        } else if (RomUtils.isFlyme()) {
            setTitleBarLightMode(window, true);
        } else if (RomUtils.isSystemUiRom()) {
            setSystemUiLightMode(window, true);
        } else {
            setMarshmallowLightMode(window, true);
        }
    }

    /**
     * 设置系统UI
     */
    private static void setSystemUiLightMode(Window window, boolean lightStatusBar) {
        // Starts from the current flags so only the light-status bit changes; below API 21 the
        // value is written back unchanged.
        int systemUiVisibility = window.getDecorView().getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (lightStatusBar) {
                systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (lightStatusBar) {
                systemUiVisibility |= STATUS_BAR_FLAG;
            } else {
                systemUiVisibility &= ~STATUS_BAR_FLAG;
            }
        }
        window.getDecorView().setSystemUiVisibility(systemUiVisibility);
    }

    /**
     * 设置标题栏
     */
    private static void setTitleBarLightMode(Window window, boolean lightStatusBar) {
        if (window.getContext() instanceof Activity) {
            TitleBarHelper.setLightMode((Activity) window.getContext(), lightStatusBar);
        } else {
            TitleBarHelper.setLightMode(window, lightStatusBar);
        }
    }

    /**
     * 设置MIUI
     */
    private static void setMiuiLightMode(Window window, boolean lightStatusBar) {
        // Below API 23 the MIUI extra flag is set through reflection, and any failure, such as a
        // missing class, is swallowed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Class<? extends Window> clazz = window.getClass();
            try {
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                int darkModeFlag = field.getInt(layoutParams);

                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                // setExtraFlags takes a value and a mask: with darkModeFlag as the mask, a value
                // of darkModeFlag sets that bit and 0 clears it.
                extraFlagField.invoke(window, lightStatusBar ? darkModeFlag : 0, darkModeFlag);
            } catch (Exception ignored) {

            }
        }
        // Always called, but it returns early below API 23, so on newer MIUI only the standard
        // flag applies.
        setMarshmallowLightMode(window, lightStatusBar);
    }

    /**
     * 设置Marshmallow
     */
    private static void setMarshmallowLightMode(Window window, boolean lightStatusBar) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (lightStatusBar) {
            // Replaces every system UI flag with just these, so flags set earlier, such as
            // LAYOUT_STABLE from setTransparentStatus, are cleared.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }


    /**
     * 设置状态栏透明
     */
    @TargetApi(21)
    private static void setTransparentStatus(Window window) {
        // setStatusBarColor only takes effect when the window draws system bar backgrounds and the
        // translucent-status flag is off, hence both flag changes before the color.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * 为状态栏上色
     *
     * @param colorCode 状态栏颜色
     * @param alpha     透明度
     */
    public static void setStatusBarColor(Window window, @ColorInt int colorCode, int alpha) {
        // Window.setStatusBarColor exists from API 21, so older devices are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int color = blendColorWithAlpha(colorCode, alpha);
            window.setStatusBarColor(color);
        }
    }

    /**
     * 增加透明通道
     *
     * @param color 颜色值
     * @param alpha 透明值:0-255
     * @return 混合后的颜色值
     */
    private static int blendColorWithAlpha(@ColorInt int color, int alpha) {
        // Zero returns the input untouched, including its own alpha byte.
        if (alpha == 0) {
            return color;
        }
        // The alpha argument darkens rather than fades: each channel is scaled by 1 - alpha/255
        // toward black and rounded, and the result is always opaque. For example, alpha 51 gives a
        // = 0.8, so red 101 becomes (int)(80.8 + 0.5) = 81; alpha 255 yields black.
        float a = 1 - alpha / 255f;
        int red = color >> 16 & 0xff;
        int green = color >> 8 & 0xff;
        int blue = color & 0xff;

        red = (int) (red * a + 0.5);
        green = (int) (green * a + 0.5);
        blue = (int) (blue * a + 0.5);

        return 0xff << 24 | red << 16 | green << 8 | blue;
    }
}
