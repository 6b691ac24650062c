/*
 * Sets up another game keyboard the same way as the other layouts: the base class inflates the
 * layout, then each key, the Ctrl toggle, four mouse buttons, two scroll buttons and the direction
 * joystick are bound to this object. While binding, it restyles some keys by their visible label.
 * Space and shift become oval, tab gets the Esc background and Ctrl becomes oval. These choices
 * match the Apex branches of setKeyTrans in the base class, so a transparency change restyles the
 * same keys the same way.
 */
package com.lornelia.gamestream.core.widget.virtualkeyboardview.keyboards;

import android.content.Context;
import android.view.ViewGroup;

import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.drawable.KeyboardBackgrounds;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.keyview.CustomCheckKeyView;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.keyview.CustomCommonKeyView;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.keyview.CustomMouseScrollView;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.keyview.CustomMousekeyView;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.keyview.CustomRockerView;

public class ApexKeyboardLayout extends BaseKeyboardLayout {


    /**
     * Labels are read from these views, so their text in the layout decides which background each
     * one gets.
     */
    private int[] keyIds = {
            R.id.dl_virtual_apex_1
            , R.id.dl_virtual_apex_2
            , R.id.dl_virtual_apex_3
            , R.id.dl_virtual_apex_4
            , R.id.dl_virtual_apex_space
            , R.id.dl_virtual_apex_shift

            , R.id.dl_virtual_apex_r

            , R.id.dl_virtual_apex_g
            , R.id.dl_virtual_apex_e
            , R.id.dl_virtual_apex_q
            , R.id.dl_virtual_apex_m
            , R.id.dl_virtual_apex_z


            , R.id.dl_virtual_apex_title_tab
    };

    private int[] mouseButtonIds = {
            R.id.dl_virtual_apex_mouse_left_mouse
            , R.id.dl_virtual_apex_mouse_middle_mouse
            , R.id.dl_virtual_apex_mouse_right_mouse
            , R.id.dl_virtual_apex_mouse_fire
    };
    private int[] scrollIds = {
            R.id.dl_virtual_apex_scroll_up
            , R.id.dl_virtual_apex_scroll_down
    };

    private int[] ctrlKeyIds = {
            R.id.dl_virtual_apex_ctrl

    };
    /**
     * Scratch values for the label checks in init, overwritten on every loop pass.
     */
    private String ctrlLabel;
    private String currentLabel;


    public ApexKeyboardLayout(Context context) {
        super(context);
    }

    @Override
    public void init(Context context, ViewGroup container) {




        setContentViewId(R.layout.dl_virtual_keyboard_apex);
        super.init(context, container);


        for (int keyId : keyIds) {
            CustomCommonKeyView customCommonKeyView = (CustomCommonKeyView) contentView.findViewById(keyId);
            customCommonKeyView.setOnKeyViewListener(this);
            currentLabel = customCommonKeyView.getText().toString().trim();
            // Space is matched with contains, so a label with extra text around the space word
            // still matches; shift and tab must equal the whole trimmed label, ignoring case.
            if (currentLabel.contains(context.getString(R.string.dl_keylabel_blank_space))
                    || currentLabel.equalsIgnoreCase(context.getString(R.string.dl_keylabel_shift))) {
                KeyboardBackgrounds.setBackgroundAsKeyOval(customCommonKeyView);
            } else if (currentLabel.equalsIgnoreCase(context.getString(R.string.dl_keylabel_tab))) {
                KeyboardBackgrounds.setBackgroundAsEsc(customCommonKeyView);

            }
        }

        // Ctrl is a toggle here, so its state goes out through checkChanged rather than as a press
        // and a release.
        for (int keyId : ctrlKeyIds) {
            CustomCheckKeyView customctrlKeyView = (CustomCheckKeyView) contentView.findViewById(keyId);
            customctrlKeyView.setOnKeyViewListener(this);
            ctrlLabel = customctrlKeyView.getText().toString().trim();
            if (ctrlLabel.contains(context.getString(R.string.dl_keylabel_ctrl))) {
                KeyboardBackgrounds.setBackgroundAsKeyOval(customctrlKeyView);
            }
        }

        for (int mouseButtonId : mouseButtonIds) {
            CustomMousekeyView customMousekeyView = (CustomMousekeyView) contentView.findViewById(mouseButtonId);
            customMousekeyView.setOnKeyViewListener(this);
        }


        for (int scrollId : scrollIds) {
            CustomMouseScrollView customMouseScrollView = (CustomMouseScrollView) contentView.findViewById(scrollId);
            customMouseScrollView.setOnKeyViewListener(this);

        }
        // Only the direction joystick is set up, with no mouse joystick; it uses eight-direction
        // key mode and reports on state change.
        CustomRockerView rockerDirectionView = (CustomRockerView) contentView.findViewById(R.id.dl_virtual_apex_rockerview_direction);

        rockerDirectionView.setCallBackMode(CustomRockerView.CallBackMode.CALL_BACK_MODE_STATE_CHANGE)

                .setOnShakeListener(CustomRockerView.DirectionMode.DIRECTION_8,
                        CustomRockerView.ShakerDirectionMode.SHAKER_DIRECTION_KEY_MODE,
                        this);


    }

}
