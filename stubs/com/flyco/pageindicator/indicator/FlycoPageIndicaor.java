// Stand-in for FlycoPageIndicator's dot indicator: one dot per page of the bound ViewPager, the
// current page's dot filled.
package com.flyco.pageindicator.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class FlycoPageIndicaor extends View {
    private final Paint selected = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint normal = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;

    public FlycoPageIndicaor(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Size and colours are fixed here (3dp radius, dots four radii apart, white and
        // half-white); FlycoPageIndicator reads them from its layout attributes, which this stub
        // ignores.
        radius = 3 * getResources().getDisplayMetrics().density;
        selected.setColor(0xFFFFFFFF);
        normal.setColor(0x80FFFFFF);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        requestLayout();
    }

    private int count() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (radius * 4 * count()), widthMeasureSpec),
                resolveSize((int) (radius * 2), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = count();
        float left = (getWidth() - radius * 4 * count) / 2 + radius * 2;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * radius * 4, getHeight() / 2f, radius,
                    i == viewPager.getCurrentItem() ? selected : normal);
        }
    }
}
