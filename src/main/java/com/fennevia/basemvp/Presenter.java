package com.fennevia.basemvp;

/**
 * A presenter attached to its view by BaseActivity / BaseFragment and detached when it goes.
 */
public interface Presenter<V extends BaseView> {

    void attach(V view);

    /**
     * After detach the presenter should no longer call the view.
     */
    void detach();
}
