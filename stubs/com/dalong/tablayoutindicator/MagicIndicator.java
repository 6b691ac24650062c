// Stand-in for MagicIndicator (this copy under com.dalong.tablayoutindicator): holds a
// CommonNavigator and hands it the pager's page changes (see ViewPagerHelper).
package com.dalong.tablayoutindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dalong.tablayoutindicator.buildins.commonnavigator.CommonNavigator;

public class MagicIndicator extends FrameLayout {
    private CommonNavigator navigator;

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNavigator(CommonNavigator navigator) {
        this.navigator = navigator;
        removeAllViews();
        addView(navigator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void onPageSelected(int position) {
        if (navigator != null) navigator.onPageSelected(position);
    }
}
