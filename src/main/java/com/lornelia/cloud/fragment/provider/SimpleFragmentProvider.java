package com.lornelia.cloud.fragment.provider;

import android.support.v4.app.Fragment;

/**
 * A FragmentProvider that keeps the fragment it was given.
 */
public class SimpleFragmentProvider<T extends Fragment> implements FragmentProvider<T> {

    /**
     * A strong reference: the fragment stays reachable as long as this provider does.
     */
    private T fragment;

    @Override
    public void setFragment(T fragment) {
        this.fragment = fragment;
    }

    @Override
    public T getFragment() {
        // Null until setFragment is called; a later set replaces the earlier fragment.
        return fragment;
    }
}
