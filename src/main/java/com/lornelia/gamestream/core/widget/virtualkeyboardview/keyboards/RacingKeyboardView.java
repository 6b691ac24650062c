package com.lornelia.gamestream.core.widget.virtualkeyboardview.keyboards;

import android.content.Context;

import com.lornelia.gamestream.core.R;

/**
 * The racing keyboard: title bar, Space, Ctrl, Shift and a WASD rocker.
 */
public class RacingKeyboardView extends OfficialKeyboardView {

    public RacingKeyboardView(Context context) {
        // Only the layout differs; its keys are wired in OfficialKeyboardView.init.
        super(context, R.layout.dl_virtual_keyboard_racing);
    }
}
