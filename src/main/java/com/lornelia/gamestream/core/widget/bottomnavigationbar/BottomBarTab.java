/*
 * Inflates its layout into itself and keeps the icon, title, badge and dot views. setSelected
 * swaps between the two icon resources and passes the selected state on to the title, so a
 * selector on the title can restyle it.
 */
package com.lornelia.gamestream.core.widget.bottomnavigationbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornelia.gamestream.core.R;

/**
 * One tab of the bottom bar: its icon (another one while selected), title, an image badge and
 * a red dot.
 */
public class BottomBarTab extends FrameLayout {

    private final ImageView iconView;
    private final TextView titleView;
    private final TextView tipView;
    private final View redDot;
    /**
     * Drawable resource ids: this one is shown unselected, and selectedIcon is shown while the tab
     * is selected.
     */
    private final int icon;
    private final int selectedIcon;

    public BottomBarTab(Context context, String title, int icon, int selectedIcon) {
        super(context);
        this.icon = icon;
        this.selectedIcon = selectedIcon;
        LayoutInflater.from(context).inflate(R.layout.bottom_bar_tab, this, true);
        iconView = (ImageView) findViewById(R.id.bottom_bar_tab_icon);
        titleView = (TextView) findViewById(R.id.bottom_bar_tab_title);
        tipView = (TextView) findViewById(R.id.bottom_bar_tab_tip);
        redDot = findViewById(R.id.bottom_bar_tab_dot);
        titleView.setText(title);
        // Called after the views are found, because the override uses them; the tab starts out
        // showing the unselected icon.
        setSelected(false);
    }

    @Override
    public void setSelected(boolean selected) {
        // super keeps the view's own selected state in step with the icon swap.
        super.setSelected(selected);
        iconView.setImageResource(selected ? selectedIcon : icon);
        titleView.setSelected(selected);
    }

    /**
     * Takes a View visibility constant, VISIBLE, INVISIBLE or GONE.
     */
    public void setImageTipVisible(int visibility) {
        tipView.setVisibility(visibility);
    }

    /** Shows the image as a badge of the given size (px). */
    public void setImageTip(int imageRes, int width, int height) {
        tipView.setBackgroundResource(imageRes);
        // Editing the layout params in place has no effect until requestLayout runs below.
        tipView.getLayoutParams().width = width;
        tipView.getLayoutParams().height = height;
        tipView.requestLayout();
    }

    public void setRedDot(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden dot takes no space.
        redDot.setVisibility(visible ? VISIBLE : GONE);
    }
}
