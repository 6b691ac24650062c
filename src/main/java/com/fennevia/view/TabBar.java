/*
 * Horizontal LinearLayout that treats every TabBarItem found in its child tree as a tab, checks
 * the tab at one index, and unchecks the rest. It can stay in sync with a ViewPager in both
 * directions. Tabs are collected once, on the first measure pass, which also gives WRAP_CONTENT
 * children equal weighted widths; each tab's index goes into its tag, and the bar becomes its
 * click listener. A click checks the tab, moves the pager, and notifies the TabClickListener; a
 * page change from the pager checks the matching tab. Top and bottom dividers come from XML
 * attributes and are drawn in onDraw.
 */
package com.fennevia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fennevia.basemvp.R;

import java.util.ArrayList;

/**
 * 功能描述：
 * 1，继承linearlayout，子view为{@link TabBarItem}
 * 2，可绑定ViewPager，可在顶部/底部绘制分割线
 * 3，还提供{@link TabClickListener}, {@link #setOnTabClickedListener}方法.
 */
public class TabBar extends LinearLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {
    // 外接的ViewPager
    private ViewPager viewPager = null;
    // 保存所有TabBarItem对象
    private ArrayList<TabBarItem> items = new ArrayList<TabBarItem>();
    // 分割线位置（DIVIDER_TOP / DIVIDER_BOTTOM 的组合）
    private int dividerMode;
    /**
     * Defaults to 0xFFDDDDDD when the attribute is missing but other attributes are given.
     */
    private int dividerColor;
    private float dividerHeight;
    private Paint dividerPaint;
    /**
     * Ensures the layout adjustment and item collection in onMeasure run only on the first pass.
     */
    private boolean firstMeasure = true;

    /**
     * Bit flags tested by mask in onDraw; a tabDivider value of 6 (2|4) draws both lines.
     */
    private static final int DIVIDER_TOP = 1 << 1;
    private static final int DIVIDER_BOTTOM = 1 << 2;

    public TabBar(Context context) {
        this(context, null);
    }

    public TabBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabBar(Context context, AttributeSet attrs, int def) {
        super(context, attrs, def);

        // Without attributes, all divider fields keep their zero defaults, so dividerMode 0 draws
        // no line.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.TabBar, def, 0);
            dividerMode = a.getInt(R.styleable.TabBar_tabDivider, 0);
            dividerColor = a.getColor(R.styleable.TabBar_tabDividerColor,
                    0xFFDDDDDD);
            // Defaults to 1 pixel; this value is the height of each divider rectangle.
            dividerHeight = a.getDimensionPixelSize(
                    R.styleable.TabBar_tabDividerHeight, 1);
            a.recycle();
        }

        dividerPaint = new Paint();
        dividerPaint.setColor(dividerColor);
        dividerPaint.setStrokeWidth(dpToPx(1));
        // A LinearLayout skips onDraw by default; clearing this flag lets the dividers be drawn.
        setWillNotDraw(false);
        setOrientation(LinearLayout.HORIZONTAL);
    }

    // 递归收集所有的子TabBarItem对象
    private void collectItems(ViewGroup view) {
        // Searches depth-first, so a nested group is searched before later siblings and tab
        // indexes follow layout order. A TabBarItem that is itself a ViewGroup is searched rather
        // than collected, because the ViewGroup check comes first.
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child instanceof ViewGroup) {
                collectItems((ViewGroup) child);
            } else if (child instanceof TabBarItem) {
                TabBarItem item = (TabBarItem) child;
                // The tag holds the tab's index at collection time: the first item found gets 0,
                // the next gets 1.
                item.setTag(Integer.valueOf(items.size()));
                item.setOnClickListener(this);
                items.add(item);
            }
        }
    }

    public int dpToPx(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 1dp at density 2.75 gives 2.75 + 0.5 = 3.25, which
        // truncates to 3.
        return (int) (dp * density + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 绘制顶部/底部分割线
        if ((dividerMode & DIVIDER_TOP) == DIVIDER_TOP) {
            // Draws a strip dividerHeight pixels tall along the top edge.
            canvas.drawRect(0, 0, getWidth(), dividerHeight, dividerPaint);
        }
        if ((dividerMode & DIVIDER_BOTTOM) == DIVIDER_BOTTOM) {
            canvas.drawRect(0, getHeight() - dividerHeight, getWidth(),
                    getHeight(), dividerPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs only once, so children added later are neither resized nor collected as tabs.
        if (firstMeasure) {
            firstMeasure = false;
            // 重新调整布局，让所有TabBarItem均分宽度
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) child
                        .getLayoutParams();
                if (p.width == LinearLayout.LayoutParams.WRAP_CONTENT) {
                    // A width of 0 with weight 1 splits the width equally, so 4 tabs in 400px get
                    // 100px each. Children with an explicit width keep it and get no weight.
                    p.width = 0;
                    p.weight = 1.0f;
                }
            }

            // Measures again so the new weights apply in this same pass.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            collectItems(this);// 搜集子item

            if (viewPager != null) {
                // Checks the pager's current page if setupWithViewPager was called before the
                // first measure; otherwise no tab starts checked here.
                setCheckedItem(viewPager.getCurrentItem());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The tag was set in collectItems, and only collected items have this bar as their click
        // listener.
        int index = (Integer) v.getTag();
        setCheckedItem(index);
        if (viewPager != null) {
            // When this changes the page, the pager also calls onPageSelected, which checks the
            // same tab again.
            viewPager.setCurrentItem(index);
        }
        if (tabClickListener != null) {
            tabClickListener.onTabClick(index);
        }
    }

    // 设置当前选择的item
    private void setCheckedItem(int index) {
        // An index with no tab, such as 5 with 3 tabs, leaves every tab unchecked.
        for (int i = 0; i < items.size(); i++) {
            TabBarItem current = items.get(i);
            if (i == index) {
                current.setChecked(true);
            } else {
                current.setChecked(false);
            }
        }
    }

    // 绑定一个ViewPager
    public void setupWithViewPager(ViewPager viewPager) {
        // A null pager is ignored and the previous one is kept. Each call adds this bar as a
        // listener again, so binding the same pager twice registers it twice.
        if (viewPager != null) {
            this.viewPager = viewPager;
            viewPager.addOnPageChangeListener(this);
        }
    }

    private TabClickListener tabClickListener;
    public void setOnTabClickedListener(TabClickListener tabClickListener) {
        this.tabClickListener=tabClickListener;
    }
    public interface TabClickListener{
        public void onTabClick(int pageIndex);
    }

    @Override
    public void onPageScrolled(int pageIndex, float ratio,
                               int offset) {
        // NoOp.
    }

    @Override
    public void onPageSelected(int pageIndex) {
        // Keeps the checked tab matched to the page shown when the user swipes the pager.
        setCheckedItem(pageIndex);
    }


    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
