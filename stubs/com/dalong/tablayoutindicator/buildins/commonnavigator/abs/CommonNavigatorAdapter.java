// Stand-in for MagicIndicator's navigator adapter: makes one title view per page and, if wanted,
// an indicator (getIndicator may answer null).
package com.dalong.tablayoutindicator.buildins.commonnavigator.abs;

import android.content.Context;

import com.dalong.tablayoutindicator.buildins.commonnavigator.CommonNavigator;

public abstract class CommonNavigatorAdapter {
    private CommonNavigator navigator;

    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    public abstract IPagerIndicator getIndicator(Context context);

    public final void notifyDataSetChanged() {
        if (navigator != null) navigator.rebuild();
    }

    public final void setNavigator(CommonNavigator navigator) {
        this.navigator = navigator;
    }
}
