package com.lornelia.base.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Backgrounds drawn in code for dialog buttons.
 */
public class ShapeUtils {

    /**
     * A button at the bottom of a dialog: normal and pressed colours, with the dialog's bottom
     * corner rounded by radiusDp on the left (position 0) or right (position 1) side.
     */
    public static Drawable createDialogButtonBackground(Context context, int radiusDp, int normalColor,
                                                        int pressedColor, int position) {
        // dp to px, e.g. 8dp at density 3.0 gives 24px.
        float radius = radiusDp * context.getResources().getDisplayMetrics().density;
        StateListDrawable drawable = new StateListDrawable();
        // Pressed must be added first. The empty state set matches every state, and the first
        // match wins.
        drawable.addState(new int[]{android.R.attr.state_pressed}, corner(pressedColor, radius, position));
        drawable.addState(new int[]{}, corner(normalColor, radius, position));
        return drawable;
    }

    private static GradientDrawable corner(int color, float radius, int position) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        float left = position == 0 ? radius : 0;
        float right = position == 1 ? radius : 0;
        // Pairs run top-left, top-right, bottom-right, bottom-left, so only bottom corners round.
        // Any position other than 0 or 1 gives square corners.
        shape.setCornerRadii(new float[]{0, 0, 0, 0, right, right, left, left});
        return shape;
    }
}
