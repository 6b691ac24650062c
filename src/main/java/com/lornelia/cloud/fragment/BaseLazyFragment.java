/*
 * Turns fragment visibility hints into lazy-loading callbacks: onFirstVisible fires once per view
 * lifetime, and onVisibilityChanged reports later shows and any hide that follows a show. The
 * first view given to onViewCreated is kept as rootView, and hints that arrive before it are
 * ignored. onDestroyView resets every flag, so a recreated view counts as a first visit again.
 */
package com.lornelia.cloud.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.fennevia.basemvp.BaseFragment;
import com.fennevia.basemvp.BasePresenter;
import com.fennevia.basemvp.BaseView;

/**
 * 懒加载base.
 */
public class BaseLazyFragment<V extends BaseView, P extends BasePresenter<V>> extends BaseFragment<V, P> {

    private boolean useCachedView;
    private boolean firstVisit;
    /**
     * True from a visible callback until the next hide, so onVisibilityChanged(false) is never
     * sent to a fragment that was not shown.
     */
    private boolean loaded;
    private View rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resetState();
    }

    private void resetState() {
        firstVisit = true;
        loaded = false;
        rootView = null;
        useCachedView = true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = view;
            if (getUserVisibleHint()) {
                if (firstVisit) {
                    onFirstVisible();
                    firstVisit = false;
                    // 首次可见时不再调用父类的onViewCreated
                    return;
                } else {
                    onVisibilityChanged(true);
                    loaded = true;
                }
            }
        }
        // With useCachedView on, which is the value resetState sets, the superclass receives the
        // first stored view rather than the one just passed in.
        super.onViewCreated(useCachedView && rootView != null ? rootView : view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (rootView == null) {
            return;
        }
        // Here a first visit runs onFirstVisible and then falls through to
        // onVisibilityChanged(true), whereas the onViewCreated path returns right after
        // onFirstVisible.
        if (firstVisit && isVisibleToUser) {
            onFirstVisible();
            firstVisit = false;
        }
        if (isVisibleToUser) {
            onVisibilityChanged(true);
            loaded = true;
        } else if (loaded) {
            loaded = false;
            onVisibilityChanged(false);
        }
    }

    protected void setUseCachedView(boolean useCachedView) {
        this.useCachedView = useCachedView;
    }

    protected void onVisibilityChanged(boolean visible) {
    }

    protected void onFirstVisible() {
    }

    protected boolean isLoaded() {
        return loaded;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        resetState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
