// Stand-in for MagicIndicator's title view type: a View told when its page is (de)selected.
package com.dalong.tablayoutindicator.buildins.commonnavigator.abs;

/**
 * No onEnter or onLeave, unlike MagicIndicator's, so titles never hear of scroll progress.
 */
public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);
}
