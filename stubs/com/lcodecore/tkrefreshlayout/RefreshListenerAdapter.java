// Stand-in for TwinklingRefreshLayout's listener: called when a pull starts a refresh.
package com.lcodecore.tkrefreshlayout;

/**
 * Unlike the library's adapter, this one has only onRefresh and none of its other empty hooks,
 * such as onLoadMore.
 */
public abstract class RefreshListenerAdapter {
    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }
}
