// Stand-in for MagicIndicator's CommonNavigator: a scrollable row of the title views its adapter
// makes (rebuilt on the adapter's notifyDataSetChanged()), with the adapter's indicator, if any,
// laid over it. The selected page's title is told onSelected, the others onDeselected.
package com.dalong.tablayoutindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.dalong.tablayoutindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.dalong.tablayoutindicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.dalong.tablayoutindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class CommonNavigator extends FrameLayout {
    private final LinearLayout titles;
    private final FrameLayout indicatorHolder;
    private CommonNavigatorAdapter adapter;
    private IPagerIndicator indicator;
    private int selected;

    public CommonNavigator(Context context) {
        super(context);
        HorizontalScrollView scroller = new HorizontalScrollView(context);
        scroller.setHorizontalScrollBarEnabled(false);
        FrameLayout row = new FrameLayout(context);
        indicatorHolder = new FrameLayout(context);
        titles = new LinearLayout(context);
        row.addView(indicatorHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        row.addView(titles, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        scroller.addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        this.adapter = adapter;
        adapter.setNavigator(this);
        rebuild();
    }

    /** Called by the adapter's notifyDataSetChanged(). */
    public void rebuild() {
        titles.removeAllViews();
        indicatorHolder.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.addView((View) adapter.getTitleView(getContext(), i),
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        indicator = adapter.getIndicator(getContext());
        if (indicator != null) {
            indicatorHolder.addView((View) indicator);
        }
        onPageSelected(Math.min(selected, Math.max(adapter.getCount() - 1, 0)));
    }

    /**
     * Unlike MagicIndicator's CommonNavigator, this stub never scrolls the title row to bring the
     * selected title into view and gets no scroll offsets, so the indicator jumps on selection
     * instead of following a swipe.
     */
    public void onPageSelected(int position) {
        selected = position;
        int count = titles.getChildCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = (IPagerTitleView) titles.getChildAt(i);
            if (i == position) {
                title.onSelected(i, count);
            } else {
                title.onDeselected(i, count);
            }
        }
        if (indicator != null && position < count) {
            indicator.onPageSelected(position, titles.getChildAt(position));
        }
    }
}
