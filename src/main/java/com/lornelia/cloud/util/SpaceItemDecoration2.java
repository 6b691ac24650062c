package com.lornelia.cloud.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A gap of the given size (px) under every row of a list.
 */
public class SpaceItemDecoration2 extends RecyclerView.ItemDecoration {

    private final int space;

    public SpaceItemDecoration2(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only bottom is set. RecyclerView zeroes the other sides first, so the last row also gets
        // the gap.
        outRect.bottom = space;
    }
}
