/*
 * Reserves a gap after each RecyclerView item and paints a divider in it: below items in a
 * vertical list and to the right in a horizontal one. getItemOffsets sets the gap to dividerSize
 * pixels, and onDraw walks the children currently laid out to fill that same strip. The fill comes
 * from the theme's listDivider drawable, a given drawable, or a solid colour Paint. The colour
 * constructor keeps the theme drawable, so both are drawn, with the rectangle on top.
 */
package com.lornelia.gamestream.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 修改间隔
 */
public class CustomRecyclerViewDivider extends RecyclerView.ItemDecoration {
    /**
     * Theme attribute read for the default divider drawable.
     */
    private static final int[] ATTRS = new int[] { android.R.attr.listDivider };

    private Paint paint;
    private Drawable divider;
    /**
     * Gap thickness in pixels, replaced by the drawable's intrinsic height or by the size
     * argument.
     */
    private int dividerSize = 2; //px
    private int orientation;

    /**
     * Only LinearLayoutManager.VERTICAL and HORIZONTAL are accepted; any other value throws
     * IllegalAccessError before any field is set.
     */
    public CustomRecyclerViewDivider(Context context, int orientation) {
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalAccessError("Not Support orientation: " +orientation);
        }

        this.orientation = orientation;

        // 获取默认的divider
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        // May be null when the theme defines no listDivider; the draw methods then skip the
        // drawable.
        divider = a.getDrawable(0);
        a.recycle();

    }

    public CustomRecyclerViewDivider(Context context, int orientation, int drawableId) {
        this(context, orientation);
        divider = ContextCompat.getDrawable(context, drawableId);
        // The intrinsic height is used as the thickness for both orientations.
        dividerSize = divider.getIntrinsicHeight();
    }

    public CustomRecyclerViewDivider(Context context, int orientation, int size, int color) {
        this(context, orientation);
        dividerSize = size;
        // With a paint set, each strip is also filled as a solid anti-aliased rectangle of this
        // colour.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Space is reserved below each item in a vertical list and to the right of each item in a
        // horizontal list.
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        // A vertical list gets lines below its items, a horizontal list bars to their right.
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    /**
     * Each strip spans the list's width inside its horizontal padding and starts just below the
     * child's bottom margin. For a child with bottom 200, bottomMargin 8 and dividerSize 2, the
     * strip covers y 208 to 210.
     */
    private void drawVertical(Canvas c, RecyclerView recyclerView) {
        int left = recyclerView.getPaddingLeft();
        int right = recyclerView.getMeasuredWidth() - recyclerView.getPaddingRight();

        int childCount = recyclerView.getChildCount();

        for (int i=0; i<childCount; i++) {
            View child = recyclerView.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + lp.bottomMargin;
            int bottom = top + dividerSize;

            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }

            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    /**
     * Mirrors drawVertical on the other axis: each strip spans the padded height and starts after
     * the child's right margin. A child with right 300, rightMargin 0 and size 2 gives x 300 to
     * 302.
     */
    private void drawHorizontal(Canvas c, RecyclerView recyclerView) {
        int top = recyclerView.getPaddingTop();
        int bottom = recyclerView.getMeasuredHeight() - recyclerView.getPaddingBottom();

        int childCount = recyclerView.getChildCount();

        for (int i=0; i<childCount; i++) {
            View child = recyclerView.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = child.getRight() + lp.rightMargin;
            int right = left + dividerSize;

            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }

            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }
}
