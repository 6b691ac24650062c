package com.fennevia.view.bounceview;

/**
 * A pull-to-refresh container that shows its refreshing state while set.
 */
public interface RefreshView {

    /**
     * true shows the refreshing state; false ends it.
     */
    void setRefreshing(boolean refreshing);
}
