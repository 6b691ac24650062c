/*
 * Wraps a PopupWindow around one inflated layout, sized to wrap its content and focusable, and
 * keeps the Context so subclasses can look up strings.
 */
package com.lornelia.cloud.wiget.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup of one layout that closes on a touch outside it or on back.
 */
public class BasePopup extends PopupWindow {

    private final Context context;

    public BasePopup(Context context, int layoutId) {
        super(LayoutInflater.from(context).inflate(layoutId, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.context = context;
        // A fully transparent background is set together with outside-touchable, so a tap outside
        // the popup or the back key closes it.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }

    public View findView(int id) {
        return getContentView().findViewById(id);
    }

    public String getString(int resId) {
        return context.getString(resId);
    }

    public Context getContext() {
        return context;
    }
}
