package com.lornelia.base;

/**
 * A presenter that follows its screen's lifecycle.
 */
public interface LifecyclePresenter extends ActivityLifecycle {
}
