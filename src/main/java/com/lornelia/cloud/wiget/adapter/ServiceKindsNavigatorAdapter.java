/*
 * Supplies a CommonNavigator with one title view per service kind, kept in the adapter's own copy
 * of the tab list. Each title is a text view. When selected, it paints a left-to-right gradient
 * built from the kind's start and end colours; when deselected, it clears that gradient. Empty or
 * unparsable colours fall back to grey. A tap on a title and a call to setSelectedIndex both reach
 * the listener's selectTab with the tab's index. No pager indicator is drawn.
 */
package com.lornelia.cloud.wiget.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dalong.tablayoutindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.dalong.tablayoutindicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.dalong.tablayoutindicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.lornelia.cloud.bean.ServiceKindsTab;

import java.util.ArrayList;
import java.util.List;

/**
 * The home tab's row of service kinds: the selected kind is drawn on its own colour gradient
 * (grey when it has none); a tap, or setSelectedIndex, asks the listener to show that kind.
 */
public class ServiceKindsNavigatorAdapter extends CommonNavigatorAdapter {

    /**
     * Opaque grey used for any missing or unparsable gradient colour.
     */
    private static final int DEFAULT_COLOR = 0xFF888888;

    public interface OnKindClickListener {
        void selectTab(int position);
    }

    /**
     * A copy of the caller's list. Later changes to that list don't show until setTabs is called,
     * and a null list leaves this empty.
     */
    private final List<ServiceKindsTab> tabs = new ArrayList<>();
    private final OnKindClickListener listener;

    public ServiceKindsNavigatorAdapter(Context context, List<ServiceKindsTab> tabs, OnKindClickListener listener) {
        this.listener = listener;
        if (tabs != null) {
            this.tabs.addAll(tabs);
        }
    }

    public void setTabs(List<ServiceKindsTab> tabs) {
        this.tabs.clear();
        if (tabs != null) {
            this.tabs.addAll(tabs);
        }
        // Makes the navigator ask again for the count and the title views after the list was
        // replaced.
        notifyDataSetChanged();
    }

    /**
     * Out-of-range indexes are ignored rather than passed on; this includes every index while the
     * list is empty. The method only calls the listener and does not itself highlight a title.
     */
    public void setSelectedIndex(int index) {
        if (index >= 0 && index < tabs.size()) {
            listener.selectTab(index);
        }
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public IPagerTitleView getTitleView(Context context, final int index) {
        // Builds a new view on each call, coloured from this tab's data. Because index is final,
        // the click callback reports the position the view was built for.
        KindTitleView title = new KindTitleView(context, tabs.get(index));
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.selectTab(index);
            }
        });
        return title;
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        // Null means no indicator is drawn under the titles; the selected title's own background
        // marks the choice.
        return null;
    }

    /**
     * Turns a colour string into ARGB. A null or empty string gives DEFAULT_COLOR, as does any
     * string Color.parseColor rejects, so bad colour data cannot throw while a title is being
     * built.
     */
    private static int parseColor(String color) {
        try {
            return TextUtils.isEmpty(color) ? DEFAULT_COLOR : Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return DEFAULT_COLOR;
        }
    }

    private static class KindTitleView extends TextView implements IPagerTitleView {

        private final GradientDrawable selectedBackground;

        KindTitleView(Context context, ServiceKindsTab tab) {
            super(context);
            setText(tab.getName());
            setGravity(Gravity.CENTER);
            // Converts 12dp to pixels for this screen, for example 24 px at density 2.0. The same
            // value serves as the side padding and the corner radius.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
            setPadding(padding, 0, padding, 0);
            selectedBackground = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[]{parseColor(tab.getStartColor()), parseColor(tab.getEndColor())});
            selectedBackground.setCornerRadius(padding);
        }

        @Override
        public void onSelected(int index, int totalCount) {
            // Selected titles get the gradient background and white text. Deselected titles lose
            // the background and get dark grey text.
            setBackground(selectedBackground);
            setTextColor(Color.WHITE);
        }

        @Override
        public void onDeselected(int index, int totalCount) {
            setBackground(null);
            setTextColor(0xFF333333);
        }
    }
}
