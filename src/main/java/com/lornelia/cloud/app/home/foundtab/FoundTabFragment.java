/*
 * Shows a fixed layout as a tab; newInstance takes no arguments, so the fragment carries no state
 * of its own.
 */
package com.lornelia.cloud.app.home.foundtab;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lornelia.cloud.R;
import com.lornelia.cloud.core.base.BaseImmersionFragment;

/**
 * The home screen's "found" (发现) tab.
 */
public class FoundTabFragment extends BaseImmersionFragment {

    public static FoundTabFragment newInstance() {
        return new FoundTabFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_foundtab, container, false);
    }
}
