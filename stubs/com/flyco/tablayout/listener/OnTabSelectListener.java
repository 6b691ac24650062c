// Stand-in for FlycoTabLayout's tab listener (the first commit calls these b() and c()).
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
