package com.fennevia.activity;

import com.fennevia.basemvp.R;

/**
 * The dimensions the base classes look up by index (getDimenRes).
 */
public class DimenRes {

    /**
     * Order matters: lookups go by position, 0 small up to 2 large.
     */
    public static final int[] ids = {R.dimen.base_space_small, R.dimen.base_space_medium, R.dimen.base_space_large};
}
