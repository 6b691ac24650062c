/*
 * Lifecycle contract for presenters: getView returns the screen the presenter reports to, which
 * bind starts working for and unbind cuts off.
 */
package com.lornelia.cloud.core.mvp;

/**
 * A screen's presenter: bound once its view is set up, unbound when the view goes away.
 */
public interface Presenter {

    BaseView getView();

    /**
     * Starts the presenter's work (first loads).
     */
    void bind();

    /**
     * Cancels pending work; the view is not called after this.
     */
    void unbind();
}
