// Stand-in for MagicIndicator's ViewPagerHelper: passes a ViewPager's page selections on to the
// indicator.
package com.dalong.tablayoutindicator;

import android.support.v4.view.ViewPager;

public class ViewPagerHelper {
    public static void bind(final MagicIndicator indicator, ViewPager viewPager) {
        // Scrolls aren't passed, unlike MagicIndicator's helper.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.onPageSelected(position);
            }
        });
    }
}
