package com.lornelia.cloud.core.base;

import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * A page of the home screen that draws under the status bar and sets the bar's look itself.
 */
public class BaseImmersionFragment extends BaseFragment {

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The bar belongs to the activity's window, so it is set once that activity exists.
        initImmersionBar();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reapplied each time the page comes back from hidden, since other pages set the same bar
        // in between.
        if (!hidden) {
            initImmersionBar();
        }
    }

    /**
     * Sets the status bar for this page (ImmersionBar.with(this)...init()).
     */
    public void initImmersionBar() {
    }
}
