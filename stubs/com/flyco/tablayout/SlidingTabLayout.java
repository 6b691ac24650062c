// Stand-in for FlycoTabLayout's SlidingTabLayout: a row of equal tabs bound to a ViewPager, with a
// line under the selected tab and a red dot per tab. A tap on a tab turns the pager to it (or
// reports a reselect); turning the pager selects the tab.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.OnTabSelectListener;

public class SlidingTabLayout extends LinearLayout {
    /**
     * Colours are fixed here; FlycoTabLayout reads the text, indicator and underline styling from
     * tl_ layout attributes, which this stub ignores.
     */
    private static final int SELECTED_COLOR = 0xFF1E88E5;
    private static final int NORMAL_COLOR = 0xFF666666;
    private final Paint linePaint = new Paint();
    private final float density;
    private ViewPager viewPager;
    private OnTabSelectListener listener;
    private int current;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        linePaint.setColor(SELECTED_COLOR);
        setWillNotDraw(false);
    }

    /**
     * FlycoTabLayout throws IllegalStateException when titles is empty or its length differs from
     * the pager adapter's page count; this stub checks neither and makes one tab per title.
     */
    public void setViewPager(ViewPager pager, String[] titles) {
        viewPager = pager;
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            addView(newTab(titles[i], i), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        select(pager.getCurrentItem());
    }

    private View newTab(String title, final int position) {
        FrameLayout tab = new FrameLayout(getContext());
        TextView text = new TextView(getContext());
        text.setText(title);
        tab.addView(text, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        View dot = new View(getContext());
        GradientDrawable red = new GradientDrawable();
        red.setShape(GradientDrawable.OVAL);
        red.setColor(Color.RED);
        dot.setBackground(red);
        dot.setVisibility(GONE);
        int size = (int) (6 * density);
        tab.addView(dot, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position == current) {
                    if (listener != null) listener.onTabReselect(position);
                } else {
                    viewPager.setCurrentItem(position);
                    if (listener != null) listener.onTabSelect(position);
                }
            }
        });
        return tab;
    }

    private void select(int position) {
        current = position;
        for (int i = 0; i < getChildCount(); i++) {
            titleOf(i).setTextColor(i == position ? SELECTED_COLOR : NORMAL_COLOR);
        }
        invalidate();
    }

    private TextView titleOf(int position) {
        return (TextView) ((FrameLayout) getChildAt(position)).getChildAt(0);
    }

    private View dotOf(int position) {
        return ((FrameLayout) getChildAt(position)).getChildAt(1);
    }

    public void setCurrentTab(int position) {
        viewPager.setCurrentItem(position);
        select(position);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public void showDot(int position) {
        dotOf(position).setVisibility(VISIBLE);
    }

    public void hideMsg(int position) {
        dotOf(position).setVisibility(GONE);
    }

    /** Puts the dot leftPadding dp right of and bottomPadding dp above the title's top-right corner. */
    public void setMsgMargin(int position, float leftPadding, float bottomPadding) {
        TextView title = titleOf(position);
        title.measure(0, 0);
        View dot = dotOf(position);
        dot.setTranslationX(title.getMeasuredWidth() / 2f + leftPadding * density);
        dot.setTranslationY(-title.getMeasuredHeight() / 2f - bottomPadding * density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = getChildAt(current);
        if (tab != null) {
            canvas.drawRect(tab.getLeft(), getHeight() - 2 * density, tab.getRight(), getHeight(), linePaint);
        }
    }
}
