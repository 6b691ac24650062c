/*
 * Holds the data items and the views made from them in the same order, so index i of one matches
 * index i of the other. setData rebuilds both lists and, once a MarqueeView is attached, has it
 * replace its children.
 */
package com.lornelia.gamestream.core.widget.marquee;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes one marquee item view per data item; setData replaces the items of the marquee it serves.
 */
public abstract class MarqueeFactory<V extends View, D> {

    protected final Context mContext;
    private final List<D> data = new ArrayList<>();
    private final List<V> views = new ArrayList<>();
    private MarqueeView marqueeView;

    public MarqueeFactory(Context context) {
        this.mContext = context;
    }

    protected abstract V generateMarqueeItemView(D data);

    /**
     * A null list clears every item. Each item gets a freshly generated view, so views from
     * earlier calls are dropped.
     */
    public void setData(List<D> datas) {
        data.clear();
        views.clear();
        if (datas != null) {
            for (D item : datas) {
                data.add(item);
                views.add(generateMarqueeItemView(item));
            }
        }
        if (marqueeView != null) {
            marqueeView.refresh();
        }
    }

    /**
     * Returns the live list, not a copy; MarqueeView reads it each time it refreshes.
     */
    List<V> getMarqueeViews() {
        return views;
    }

    D getData(int position) {
        return data.get(position);
    }

    /**
     * Called from MarqueeView when the factory is set, so that later setData calls refresh that
     * view.
     */
    void attach(MarqueeView view) {
        this.marqueeView = view;
    }
}
