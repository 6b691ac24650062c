/*
 * Generic subclass of BaseFragment that passes its view and presenter type parameters straight
 * through; its onCreate only calls the superclass and adds no behaviour.
 */
package com.lornelia.cloud.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.fennevia.basemvp.BaseFragment;
import com.fennevia.basemvp.BasePresenter;
import com.fennevia.basemvp.BaseView;

public class BFragment<V extends BaseView, P extends BasePresenter<V>> extends BaseFragment<V, P> {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
