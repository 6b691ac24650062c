package com.lornelia.gamestream.core.widget.virtualkeyboardview.keyboards;

import android.content.Context;

import com.lornelia.gamestream.core.R;

/**
 * The sports keyboard: title bar and a WASD rocker.
 */
public class SportsKeyboardView extends OfficialKeyboardView {

    public SportsKeyboardView(Context context) {
        // Only the layout differs; its keys are wired in OfficialKeyboardView.init.
        super(context, R.layout.dl_virtual_keyboard_sports);
    }
}
