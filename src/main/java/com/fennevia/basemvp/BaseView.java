/*
 * Contract presenters use to reach their view's context and show short messages.
 */
package com.fennevia.basemvp;

import android.content.Context;

public interface BaseView {
    public Context getContext();
    
    public void showToast(String message);
}
