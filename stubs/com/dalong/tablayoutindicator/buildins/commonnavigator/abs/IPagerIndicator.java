// Stand-in for MagicIndicator's indicator type: a View laid over the title row, told which title
// is selected so that it can mark it (for example move a line under titleView's left and right).
package com.dalong.tablayoutindicator.buildins.commonnavigator.abs;

import android.view.View;

public interface IPagerIndicator {
    void onPageSelected(int position, View titleView);
}
