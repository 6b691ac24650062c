package com.fennevia.view.bounceview;

/**
 * A list footer that shows "loading more" while set.
 */
public interface LoadMoreView {

    /**
     * true shows the loading footer; false hides it again.
     */
    void setLoadMore(boolean loadMore);
}
