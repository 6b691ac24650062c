package com.fennevia.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * Sets a view's layout height (px, or a LayoutParams constant).
 */
public class ViewUtils2 {

    public static void setHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            // A view not yet in a layout has no params; its width then fills the parent.
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }
        view.setLayoutParams(params);
    }
}
