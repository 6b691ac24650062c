/*
 * Draws one grey dot for each page of the bound pager's adapter, plus a white dot over the current
 * page. As a pager listener, scrolling stores the page and the scrolled fraction and redraws; with
 * SLIDE the white dot is drawn between two dots by that fraction. A page selection resets the
 * fraction and remeasures. With no pager or adapter only the white dot is drawn.
 */
package com.lornelia.gamestream.core.widget.pageindicatorview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.lornelia.gamestream.core.widget.pageindicatorview.animation.type.AnimationType;

/**
 * A row of dots for a ViewPager's pages, the current one filled.
 */
public class PageIndicatorView extends View implements ViewPager.OnPageChangeListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The dot radius, 3 dp in pixels; dot centres sit 4 radii apart.
     */
    private final float radius;
    private ViewPager viewPager;
    private AnimationType animationType = AnimationType.NONE;
    private int selected;
    private float offset;

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // For example density 2 gives a radius of 6 px and a 24 px step between dots.
        radius = 3 * getResources().getDisplayMetrics().density;
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        // Starts at the pager's current page, so the first draw is right before any scroll
        // happens.
        selected = pager.getCurrentItem();
        invalidate();
    }

    public void setAnimationType(AnimationType type) {
        animationType = type;
    }

    /**
     * 0 while no pager or adapter is set.
     */
    private int getCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for room for at least one dot; for example 5 pages at radius 6 ask for 120x24 px,
        // which resolveSize then fits to the parent's limits.
        int count = Math.max(getCount(), 1);
        setMeasuredDimension(resolveSize((int) (radius * 4 * count), widthMeasureSpec),
                resolveSize((int) (radius * 4), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        float step = radius * 4;
        // start is the centre of the first dot in a centred row: width 200 with 5 dots and step 24
        // gives (200-120)/2 + 12 = 52.
        float start = (getWidth() - step * count) / 2 + step / 2;
        float y = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(start + step * i, y, radius, paint);
        }
        // offset runs from 0 to 1 toward the next page; page 2 scrolled 0.25 puts the white dot at
        // 2.25 steps. Without SLIDE the dot jumps from page to page.
        float position = animationType == AnimationType.SLIDE ? selected + offset : selected;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(start + step * position, y, radius, paint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a swipe, position is the left page of the pair and positionOffset is the share
        // scrolled toward the next one.
        selected = position;
        offset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        selected = position;
        offset = 0;
        // requestLayout makes onMeasure read the page count again.
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
