// Stand-in for TwinklingRefreshLayout's listener (the first commit also names it by its
// obfuscated name g, with onRefresh as a()): called when a pull starts a refresh.
package com.lcodecore.tkrefreshlayout;

public abstract class RefreshListenerAdapter {
    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }
}
