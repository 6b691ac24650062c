/*
 * Builds press-aware key backgrounds for the virtual keyboard as StateListDrawables. Colour
 * strings are checked first. The normal fill gets the caller's alpha as its leading hex byte, and
 * the pressed fill always gets 0x80. ShapeFactory builds oval or rounded-rectangle shapes, and
 * combineStates joins them into one drawable. The setBackgroundAs helpers apply fixed palettes and
 * read AppConfig.keyTransparency when called, so views styled earlier keep their old alpha until
 * styled again.
 */
package com.lornelia.gamestream.core.widget.virtualkeyboardview.drawable;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import com.lornelia.gamestream.core.config.AppConfig;

public class KeyboardBackgrounds {
    /**
     * Returns null unless color and pressColor are #RRGGBB and strokeColor is #RRGGBB or
     * #AARRGGBB. The transparency becomes the alpha byte, padded to two hex digits, so it must lie
     * in 0–255. For example, 5 with #000000 gives #05000000, and 128 gives #80000000. A longer hex
     * string would be rejected by Color.parseColor.
     */
    public static Drawable getRectangleDrawableBg(int transparency, String color, String pressColor, String strokeColor, int strokeWidth, float ConerRadis) {
        Drawable drawable = null;
        if (isRightColor(color) && isRightColor(pressColor)) {
            if (strokeColor.startsWith("#")) {
                if (strokeColor.length() == 7 || strokeColor.length() == 9) {
                    //Color.parseColor() 8-digit hexadecimal number which includes the alpha componet(0x00-0xff). Eg, #AARRGGBB
                    String transHexStr = Integer.toHexString(transparency);
                    transHexStr = transHexStr.length() < 2 ? "0" + transHexStr : transHexStr;
                    String normalColor = "#" + transHexStr + color.substring(1).toUpperCase();
                    //press 默认都是 50% 的透明度
                    String pressColorStr = "#80" + pressColor.substring(1).toUpperCase();
                    drawable = makeRectangleStateDrawable(getIntColor(normalColor), getIntColor(pressColorStr), getIntColor(strokeColor), strokeWidth, ConerRadis);
                }
            }
        }

        return drawable;
    }

    /**
     * Same checks and colour building as the rectangle version, but it makes ovals with no corner
     * radius. The pressed colour is lower-cased here, and Color.parseColor accepts hex digits in
     * either case.
     */
    public static Drawable getOvalDrawableBg(int transparency, String color, String pressColor, String strokeColor, int strokeWidth) {
        Drawable drawable = null;
        if (isRightColor(color) && isRightColor(pressColor)) {
            if (strokeColor.startsWith("#")) {
                if (strokeColor.length() == 7 || strokeColor.length() == 9) {
                    //Color.parseColor() 8-digit hexadecimal number which includes the alpha componet(0x00-0xff). Eg, #AARRGGBB
                    String transHexStr = Integer.toHexString(transparency);
                    transHexStr = transHexStr.length() < 2 ? "0" + transHexStr : transHexStr;
                    String normalColor = "#" + transHexStr + color.substring(1).toUpperCase();
                    //press 默认都是 50% 的透明度
                    String pressColorStr = "#80" + pressColor.substring(1).toLowerCase();
                    drawable = makeOvalStateDrawable(getIntColor(normalColor), getIntColor(pressColorStr), getIntColor(strokeColor), strokeWidth);
                }
            }
        }

        return drawable;
    }

    /**
     * Both states share stroke and corner radius and differ only in fill, so pressing changes just
     * the key's fill colour.
     */
    private static StateListDrawable makeRectangleStateDrawable(final int mainColor, final int pressColor,
                                                                final int strokeColor, final int strokeWidth, float cornerRadius) {

        Drawable normal = new ShapeFactory.Builder(GradientDrawable.RECTANGLE)
                .setColor(mainColor)
                .setStroke(strokeWidth, strokeColor)
                .setCornerRadius(cornerRadius)
                .create();

        Drawable pressed = new ShapeFactory.Builder(GradientDrawable.RECTANGLE)
                .setColor(pressColor)
                .setStroke(strokeWidth, strokeColor)
                .setCornerRadius(cornerRadius)
                .create();

        return combineStates(normal, pressed);
    }

    private static StateListDrawable makeOvalStateDrawable(final int mainColor, final int pressColor,
                                                           final int strokeColor, final int strokeWidth) {
        Drawable normal = new ShapeFactory.Builder(GradientDrawable.OVAL)
                .setColor(mainColor)
                .setStroke(strokeWidth, strokeColor)
                .create();

        Drawable pressed = new ShapeFactory.Builder(GradientDrawable.OVAL)
                .setColor(pressColor)
                .setStroke(strokeWidth, strokeColor)
                .create();

        return combineStates(normal, pressed);
    }


    /**
     * StateListDrawable uses the first state set that matches, so the empty catch-all set must be
     * added last. Pressed and checked both show the press drawable, which falls back to the normal
     * one when it is null.
     */
    private static StateListDrawable combineStates(final Drawable mainDrawable, final Drawable pressDrawable) {
        if (mainDrawable == null) {
            return null;
        }

        final StateListDrawable states = new StateListDrawable();
        Drawable press = pressDrawable;
        if (press == null) {
            press = mainDrawable;
        }

        states.addState(new int[]{android.R.attr.state_pressed}, press);
        states.addState(new int[]{android.R.attr.state_checked}, press);
        states.addState(new int[]{}, mainDrawable);

        return states;
    }



    /**
     * Only the six-digit form passes, so fill colours cannot carry their own alpha. strokeColor is
     * checked separately and may carry one.
     */
    public static boolean isRightColor(String color) {
        return color.startsWith("#") && color.length() == 7;
    }

    /**
     * Color.parseColor throws IllegalArgumentException for strings it cannot parse.
     */
    public static int getIntColor(String color) {
        return Color.parseColor(color);
    }

    public static void setBackgroundAsEsc(View v) {
        v.setBackground(KeyboardBackgrounds.getOvalDrawableBg(AppConfig.keyTransparency, "#000000",
                "#22877b", "#000000", 5));
    }

    /**
     * Rectangle presets add a corner radius: 12 for shift, 20 for space.
     */
    public static void setBackgroundAsRectangleShift(View v) {
        v.setBackground(KeyboardBackgrounds.getRectangleDrawableBg(AppConfig.keyTransparency, "#000000",
                "#22877b", "#99000000", 5, 12.0f));
    }

    public static void setBackgroundAsKeyOval(View v) {
        v.setBackground(KeyboardBackgrounds.getOvalDrawableBg(AppConfig.keyTransparency, "#000000",
                "#4bffe3", "#66898989", 5));
    }

    public static void setBackgroundAsRectangleSpace(View v) {
        v.setBackground(KeyboardBackgrounds.getRectangleDrawableBg(AppConfig.keyTransparency, "#000000",
                "#4bffe3", "#66898989", 5, 20.0f));
    }

    public static void setBackgroundAsMouse(View v) {
        v.setBackground(KeyboardBackgrounds.getOvalDrawableBg(AppConfig.keyTransparency, "#000000",
                "#22877b", "#8000ffd8", 2));
    }
}
