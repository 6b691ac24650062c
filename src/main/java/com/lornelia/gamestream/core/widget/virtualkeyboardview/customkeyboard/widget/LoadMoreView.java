package com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.widget;

import com.lornelia.dlbaselib.adapter.BaseQuickAdapter;
import com.lornelia.gamestream.core.R;

/**
 * The footer of the keyboard lists while a further page loads.
 */
public class LoadMoreView extends BaseQuickAdapter.LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.dl_keyboard_load_more;
    }

    @Override
    public int getLoadingViewId() {
        return R.id.dl_keyboard_load_more_loading;
    }

    @Override
    public int getLoadFailViewId() {
        return R.id.dl_keyboard_load_more_fail;
    }

    @Override
    public int getLoadEndViewId() {
        return R.id.dl_keyboard_load_more_end;
    }
}
