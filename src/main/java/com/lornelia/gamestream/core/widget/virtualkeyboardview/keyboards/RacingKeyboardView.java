package com.lornelia.gamestream.core.widget.virtualkeyboardview.keyboards;

import android.content.Context;

import com.lornelia.gamestream.core.R;

/**
 * An official keyboard so far made of the shared title bar only (Esc, Tab, switch, exit).
 */
public class RacingKeyboardView extends BaseKeyboardLayout {

    public RacingKeyboardView(Context context) {
        super(context);
        setContentViewId(R.layout.dl_virtual_keyboard_racing);
    }
}
