/*
 * Sets up a layout of plain keys, two mouse buttons, a mouse joystick and a direction joystick,
 * all reporting to this object through the base class handlers. It has no toggle keys. While
 * binding, any key whose label contains the space label gets the oval background. setKeyTrans
 * applies the same rule to this layout, so the style survives a transparency change.
 */
package com.lornelia.gamestream.core.widget.virtualkeyboardview.keyboards;

import android.content.Context;
import android.view.ViewGroup;

import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.drawable.KeyboardBackgrounds;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.keyview.CustomCommonKeyView;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.keyview.CustomMousekeyView;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.keyview.CustomRockerView;

public class DnfKeyboardLayout extends BaseKeyboardLayout {

    private int[] keyIds = {R.id.dl_virtual_dnf_1, R.id.dl_virtual_dnf_2, R.id.dl_virtual_dnf_3
            , R.id.dl_virtual_dnf_4, R.id.dl_virtual_dnf_m, R.id.dl_virtual_dnf_i
            , R.id.dl_virtual_dnf_f1, R.id.dl_virtual_dnf_k, R.id.dl_virtual_dnf_z
            , R.id.dl_virtual_dnf_x, R.id.dl_virtual_dnf_c

            , R.id.dl_virtual_dnf_q, R.id.dl_virtual_dnf_w
            , R.id.dl_virtual_dnf_e
            , R.id.dl_virtual_dnf_r, R.id.dl_virtual_dnf_t, R.id.dl_virtual_dnf_y
            , R.id.dl_virtual_dnf_a, R.id.dl_virtual_dnf_s, R.id.dl_virtual_dnf_d
            , R.id.dl_virtual_dnf_f, R.id.dl_virtual_dnf_g
            , R.id.dl_virtual_dnf_h
            , R.id.dl_virtual_dnf_space
    };
    private int[] mouseButtonIds = {R.id.dl_virtual_dnf_mouse_left, R.id.dl_virtual_dnf_mouse_right};

    public DnfKeyboardLayout(Context context) {
        super(context);
    }

    @Override
    public void init(Context context, ViewGroup container) {
        setContentViewId(R.layout.dl_virtual_keyboard_dnf);
        super.init(context, container);

        for (int keyId : keyIds) {
            CustomCommonKeyView customCommonKeyView = (CustomCommonKeyView) contentView.findViewById(keyId);
            customCommonKeyView.setOnKeyViewListener(this);
            // Every listed key must have text, since getText is called here without a null check.
            if (customCommonKeyView.getText().toString().trim().contains(context.getString(R.string.dl_keylabel_blank_space)))
                KeyboardBackgrounds.setBackgroundAsKeyOval(customCommonKeyView);
        }

        for (int mouseButtonId : mouseButtonIds) {
            CustomMousekeyView customMousekeyView = (CustomMousekeyView) contentView.findViewById(mouseButtonId);
            customMousekeyView.setOnKeyViewListener(this);
        }


        // Mouse joystick coordinates go to the handlers inherited from RockerKeyListener.
        CustomRockerView rockerMouseView = (CustomRockerView) contentView.findViewById(R.id.dl_virtual_dnf_rockerView_mouse);

        rockerMouseView.setOnCoordinateListener(this);
        CustomRockerView rockerDirectionView = (CustomRockerView) contentView.findViewById(R.id.dl_virtual_dnf_rockerview_direction);

        // The direction joystick uses arrow mode with eight directions and reports on state
        // change, where the Action and Apex layouts use key mode.
        rockerDirectionView.setCallBackMode(CustomRockerView.CallBackMode.CALL_BACK_MODE_STATE_CHANGE)

                .setOnShakeListener(CustomRockerView.DirectionMode.DIRECTION_8,
                        CustomRockerView.ShakerDirectionMode.SHAKER_DIRECTION_ARROW_MODE,
                        this);


    }

}
