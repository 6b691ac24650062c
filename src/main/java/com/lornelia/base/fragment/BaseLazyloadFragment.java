package com.lornelia.base.fragment;

import android.support.v4.app.Fragment;

/**
 * A fragment that loads its data the first time it becomes visible to the user.
 */
public abstract class BaseLazyloadFragment extends Fragment {
    /**
     * Never reset, so onLazyLoad runs at most once per fragment instance.
     */
    private boolean loaded;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the fragment is resumed. In that case onResume does the load.
        if (isVisibleToUser && !loaded && isResumed()) {
            loaded = true;
            onLazyLoad();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint() && !loaded) {
            loaded = true;
            onLazyLoad();
        }
    }

    protected void onLazyLoad() {
    }
}
