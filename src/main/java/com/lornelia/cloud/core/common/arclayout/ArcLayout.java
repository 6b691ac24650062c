/*
 * Paints a solid shape behind this FrameLayout's children: the top and sides are straight and the
 * bottom is a quadratic curve, and setColor repaints it in a new colour.
 */
package com.lornelia.cloud.core.common.arclayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A header drawn in one colour whose bottom edge bows out in an arc.
 */
public class ArcLayout extends FrameLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public ArcLayout(Context context) {
        this(context, null);
    }

    public ArcLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default; without this the shape would never be painted.
        setWillNotDraw(false);
        paint.setColor(0xFF2D7FF9);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: a height of 200 gives an arcHeight of 40, so the sides end at y 160; the
        // control point at y 240 pulls the curve's midpoint to y 200, the view's bottom.
        float arcHeight = getHeight() / 5f;
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(getWidth(), 0);
        path.lineTo(getWidth(), getHeight() - arcHeight);
        path.quadTo(getWidth() / 2f, getHeight() + arcHeight, 0, getHeight() - arcHeight);
        path.close();
        canvas.drawPath(path, paint);
        // Called after drawPath so anything the superclass draws lands on top of the shape.
        super.onDraw(canvas);
    }
}
