package com.lornelia.gamestream.core.widget.virtualkeyboardview.keyboards;

import android.content.Context;

import com.lornelia.gamestream.core.R;

/**
 * The role-play keyboard: title bar and a WASD rocker.
 */
public class RoleplayKeyboardView extends OfficialKeyboardView {

    public RoleplayKeyboardView(Context context) {
        // Only the layout differs; its keys are wired in OfficialKeyboardView.init.
        super(context, R.layout.dl_virtual_keyboard_roleplay);
    }
}
