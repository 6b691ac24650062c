package com.lornelia.cloud.core.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Button backgrounds made in code.
 */
public class DrawableUtils {

    /**
     * A normal/pressed background for a dialog's bottom button: corner 0 rounds the bottom-left
     * corner (left button), 1 the bottom-right (right button), anything else all four.
     */
    public static Drawable createStateDrawable(Context context, float radiusDp, int normalColor, int pressedColor, int corner) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, shape(context, radiusDp, pressedColor, corner));
        // StateListDrawable takes the first matching state and the empty set matches everything,
        // so the pressed state must be added first.
        drawable.addState(new int[]{}, shape(context, radiusDp, normalColor, corner));
        return drawable;
    }

    private static GradientDrawable shape(Context context, float radiusDp, int color, int corner) {
        float r = AppUtils.dipToPx(context, radiusDp);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        if (corner == 0) {
            // Radii pairs run top-left, top-right, bottom-right, bottom-left. Only the last pair,
            // bottom-left, is rounded here.
            shape.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, r, r});
        } else if (corner == 1) {
            // Only the third pair, bottom-right, is rounded.
            shape.setCornerRadii(new float[]{0, 0, 0, 0, r, r, 0, 0});
        } else {
            shape.setCornerRadius(r);
        }
        return shape;
    }
}
