/*
 * Keeps a list of tabs and the index of the selected one. addItem appends a tab at equal width,
 * makes its click call select, and marks the first tab added as selected without any callback.
 * select moves the selected state and tells the listener the new and old positions, or reports a
 * reselect when the index is unchanged. bindViewPage makes page changes go through the same select
 * path.
 */
package com.lornelia.gamestream.core.widget.bottomnavigationbar;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tabs at the bottom of a screen; one is selected. A tap selects a tab (or reselects
 * it); a bound ViewPager and the tabs follow each other.
 */
public class BottomBar extends LinearLayout {

    public interface OnTabSelectedListener {
        void onTabSelected(int position, int prePosition);

        void onTabUnselected(int position);

        void onTabReselected(int position);
    }

    private final List<BottomBarTab> tabs = new ArrayList<>();
    private OnTabSelectedListener listener;
    /**
     * -1 until the first tab is added; after that it always holds a valid index, since tabs are
     * never removed here.
     */
    private int current = -1;

    public BottomBar(Context context) {
        this(context, null);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public BottomBar addItem(final BottomBarTab tab) {
        // The index is taken before the add, so each tab's click handler selects its own position.
        final int position = tabs.size();
        tabs.add(tab);
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(position);
            }
        });
        // The first tab is marked selected directly, so no listener call happens for it.
        if (current < 0) {
            current = 0;
            tab.setSelected(true);
        }
        return this;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Only page changes drive the bar here; select itself does not change the pager.
     */
    public void bindViewPage(ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Skipping the current page keeps a page change onto the tab that is already
                // selected from being reported as a reselect.
                if (position != current) {
                    select(position);
                }
            }
        });
    }

    public BottomBarTab getItem(int position) {
        // Returns null for an index outside the tabs instead of throwing.
        return position >= 0 && position < tabs.size() ? tabs.get(position) : null;
    }

    private void select(int position) {
        // Same tab: only onTabReselected fires, and the selection stays as it is.
        if (position == current) {
            if (listener != null) {
                listener.onTabReselected(position);
            }
            return;
        }
        int previous = current;
        if (previous >= 0) {
            tabs.get(previous).setSelected(false);
        }
        tabs.get(position).setSelected(true);
        current = position;
        if (listener != null) {
            // The new tab is reported before the old one is reported as unselected; prePosition is
            // the index that was selected before this call.
            listener.onTabSelected(position, previous);
            if (previous >= 0) {
                listener.onTabUnselected(previous);
            }
        }
    }
}
