package com.lornelia.gamestream.core.widget.virtualkeyboardview.keyboards;

import android.content.Context;

import com.lornelia.gamestream.core.R;

/**
 * An official keyboard so far made of the shared title bar only (Esc, Tab, switch, exit).
 */
public class FpsKeyboardView extends BaseKeyboardLayout {

    public FpsKeyboardView(Context context) {
        super(context);
        setContentViewId(R.layout.dl_virtual_keyboard_fps);
    }
}
