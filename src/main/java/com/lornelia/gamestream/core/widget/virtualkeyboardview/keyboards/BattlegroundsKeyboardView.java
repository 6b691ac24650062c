package com.lornelia.gamestream.core.widget.virtualkeyboardview.keyboards;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lornelia.gamestream.core.R;

/**
 * The Battlegrounds keyboard: title bar, a WASD rocker and the aim box, which holds the right mouse
 * button while it is checked.
 */
public class BattlegroundsKeyboardView extends OfficialKeyboardView {

    public BattlegroundsKeyboardView(Context context) {
        super(context, R.layout.dl_virtual_keyboard_battlegrounds);
    }

    @Override
    public void init(Context context, ViewGroup container) {
        // super.init first: it inflates contentView and wires the keys before the aim box is
        // reached.
        super.init(context, container);
        ((CheckBox) contentView.findViewById(R.id.dl_virtual_battlegrounds_aim))
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The box state is passed on as it is: checked holds the button, unchecked
                        // lets it go.
                        checkChanged((byte) 3, isChecked);
                    }
                });
    }
}
