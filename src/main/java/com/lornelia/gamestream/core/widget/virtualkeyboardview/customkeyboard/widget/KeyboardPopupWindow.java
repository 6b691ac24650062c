/*
 * Inflates one layout and wraps it in a focusable PopupWindow of a fixed width and height. Callers
 * show it with showAtLoacation and use the getters to fill in the inflated view or dismiss the
 * popup.
 */
package com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A popup of one layout over the keyboard panel, closed by a touch outside it.
 */
public class KeyboardPopupWindow {
    private final View contentView;
    private final PopupWindow popupWindow;

    public KeyboardPopupWindow(Context context, int layoutId, int width, int height) {
        contentView = LayoutInflater.from(context).inflate(layoutId, null);
        popupWindow = new PopupWindow(contentView, width, height, true);
        // A transparent background (color 0) together with outside-touchable lets a tap outside
        // the popup close it without adding any fill.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
    }

    public View getContentView() {
        return contentView;
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public void showAtLoacation(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
    }
}
