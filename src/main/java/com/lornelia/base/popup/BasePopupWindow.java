package com.lornelia.base.popup;

import android.view.View;
import android.widget.PopupWindow;

/**
 * A popup shown beside an anchor view.
 */
public class BasePopupWindow extends PopupWindow {

    public BasePopupWindow() {
        super();
    }

    public void showOnAnchor(View anchor, int xOffset, int yOffset) {
        // Placed below the anchor. Offsets are in pixels from the anchor's bottom-left corner.
        showAsDropDown(anchor, xOffset, yOffset);
    }
}
