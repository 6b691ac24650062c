package com.lornelia.gamestream.core.widget.virtualkeyboardview.keyboards;

import android.content.Context;

import com.lornelia.gamestream.core.R;

/**
 * The MOBA keyboard: title bar, a latching Tab and a WASD rocker.
 */
public class MobaKeyboardView extends OfficialKeyboardView {

    public MobaKeyboardView(Context context) {
        // Only the layout differs; its keys are wired in OfficialKeyboardView.init.
        super(context, R.layout.dl_virtual_keyboard_moba);
    }
}
