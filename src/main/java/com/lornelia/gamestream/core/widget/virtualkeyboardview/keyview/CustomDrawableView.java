/*
 * At construction, reads an icon, its size and its side from the styled attributes, sets its
 * bounds, and attaches it as a compound drawable. Without drawable_src the view stays a plain
 * TextView.
 */
package com.lornelia.gamestream.core.widget.virtualkeyboardview.keyview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lornelia.gamestream.core.R;

/**
 * A key label with an icon sized by the DLCustomMousekeyView attributes: drawable_src drawn at
 * drawable_width x drawable_height on side drawable_location (1 left, 2 top, 3 right, 4 bottom).
 */
public class CustomDrawableView extends TextView {
    /**
     * Kept for subclasses, which may need the context after construction.
     */
    protected Context context;

    public CustomDrawableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DLCustomMousekeyView);
        Drawable drawable = ta.getDrawable(R.styleable.DLCustomMousekeyView_drawable_src);
        int width = ta.getDimensionPixelSize(R.styleable.DLCustomMousekeyView_drawable_width, 0);
        int height = ta.getDimensionPixelSize(R.styleable.DLCustomMousekeyView_drawable_height, 0);
        // Unset, the location defaults to 2, which puts the icon on top. A value outside 1..4
        // matches no side, so no icon is shown.
        int location = ta.getInt(R.styleable.DLCustomMousekeyView_drawable_location, 2);
        ta.recycle();
        if (drawable != null) {
            // setCompoundDrawables draws at the bounds given, so they must be set first. A zero
            // size falls back to the intrinsic one, so a width of 24px with no height gives 24 x
            // intrinsic height.
            drawable.setBounds(0, 0, width != 0 ? width : drawable.getIntrinsicWidth(),
                    height != 0 ? height : drawable.getIntrinsicHeight());
            setCompoundDrawables(location == 1 ? drawable : null, location == 2 ? drawable : null,
                    location == 3 ? drawable : null, location == 4 ? drawable : null);
        }
    }
}
