package com.lornelia.gamestream.core.ui.selecthunguptime;

import android.support.v7.widget.RecyclerView;

import com.lornelia.base.BaseView;

/**
 * The hang-up time screen as its presenter drives it.
 */
public interface SelectHungUpTimeView extends BaseView {
    void initToobar();

    /**
     * The screen's list, handed to the presenter to fill.
     */
    RecyclerView getRV();
}
