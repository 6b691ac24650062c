package com.fennevia.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds a screen's content below the status bar when the screen draws under it.
 */
public class FitStatusBarLayout extends FrameLayout {

    public FitStatusBarLayout(Context context, View content) {
        super(context);
        // Looked up by name in the platform resources; when it is absent, id is 0 and no padding
        // is added.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        setPadding(0, id > 0 ? getResources().getDimensionPixelSize(id) : 0, 0, 0);
        // The content fills what is left below the status bar padding.
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
