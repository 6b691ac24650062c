package com.lornelia.cloud.fragment.provider;

import android.support.v4.app.Fragment;

/**
 * Holds the fragment of one page until the pager asks for it.
 */
public interface FragmentProvider<T extends Fragment> {

    void setFragment(T fragment);

    /**
     * Callers should handle null when no fragment has been set yet.
     */
    T getFragment();
}
