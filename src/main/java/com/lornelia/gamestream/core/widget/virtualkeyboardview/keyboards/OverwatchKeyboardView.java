package com.lornelia.gamestream.core.widget.virtualkeyboardview.keyboards;

import android.content.Context;

import com.lornelia.gamestream.core.R;

/**
 * The Overwatch keyboard: title bar, Shift, a latching Ctrl and a WASD rocker.
 */
public class OverwatchKeyboardView extends OfficialKeyboardView {

    public OverwatchKeyboardView(Context context) {
        // Only the layout differs; its keys are wired in OfficialKeyboardView.init.
        super(context, R.layout.dl_virtual_keyboard_overwatch);
    }
}
