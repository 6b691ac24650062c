/*
 * A ViewFlipper whose children come from a MarqueeFactory. Setting the factory attaches this view
 * to it and loads its views, and each later setData on the factory reloads them. A click on the
 * flipper becomes an item click that carries the displayed child's view, its data item and its
 * index.
 */
package com.lornelia.gamestream.core.widget.marquee;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

/**
 * Flips through its factory's item views, one at a time; a tap reports the item shown.
 */
public class MarqueeView extends ViewFlipper implements View.OnClickListener {

    private MarqueeFactory<? extends View, ?> factory;
    private OnItemClickListener onItemClickListener;

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registering a click listener also makes the whole flipper clickable.
        setOnClickListener(this);
    }

    public void setMarqueeFactory(MarqueeFactory<? extends View, ?> factory) {
        this.factory = factory;
        // attach comes before refresh so that the factory can call refresh again when its data
        // changes.
        factory.attach(this);
        refresh();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Loads both animations from resources and uses them for every flip.
     */
    public void setInAndOutAnimation(int inAnimResId, int outAnimResId) {
        setInAnimation(AnimationUtils.loadAnimation(getContext(), inAnimResId));
        setOutAnimation(AnimationUtils.loadAnimation(getContext(), outAnimResId));
    }

    public void setInAndOutAnimation(Animation inAnimation, Animation outAnimation) {
        setInAnimation(inAnimation);
        setOutAnimation(outAnimation);
    }

    /**
     * A factory must already be set when this runs.
     */
    void refresh() {
        // All children are dropped and re-added in factory order, so each child index matches its
        // data index.
        removeAllViews();
        for (View view : factory.getMarqueeViews()) {
            addView(view);
        }
    }

    /** An empty marquee has nothing to flip to. */
    @Override
    public void showNext() {
        if (getChildCount() > 0) {
            super.showNext();
        }
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null && factory != null && getChildCount() > 0) {
            // The displayed child index doubles as the data index, because refresh adds the views
            // in data order.
            int position = getDisplayedChild();
            onItemClickListener.onItemClickListener(getCurrentView(), factory.getData(position), position);
        }
    }
}
