/*
 * Builds one game keyboard by having the base class inflate its layout, then binding every key,
 * toggle key, mouse button, scroll button and both joysticks to this object as listener. Each id
 * array is walked once in init. Each found view is cast to the key-view type its array stands for,
 * so an id in the wrong array, or missing from the layout, fails during init. Key and mouse events
 * then pass through the base class handlers to the keyboard callback.
 */
package com.lornelia.gamestream.core.widget.virtualkeyboardview.keyboards;

import android.content.Context;
import android.view.ViewGroup;

import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.keyview.CustomCheckKeyView;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.keyview.CustomCommonKeyView;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.keyview.CustomMouseScrollView;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.keyview.CustomMousekeyView;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.keyview.CustomRockerView;

public class ActionKeyboardLayout extends BaseKeyboardLayout {

    /**
     * Press-and-release keys; with this object as listener, presses reach onKeyDown and onKeyUp in
     * the base class.
     */
    private int[] keyIds = {R.id.dl_virtual_action_g, R.id.dl_virtual_action_b, R.id.dl_virtual_action_v
            , R.id.dl_virtual_action_m, R.id.dl_virtual_action_p, R.id.dl_virtual_action_j
            , R.id.dl_virtual_action_k, R.id.dl_virtual_action_l, R.id.dl_virtual_action_q
            , R.id.dl_virtual_action_e, R.id.dl_virtual_action_r, R.id.dl_virtual_action_z
            , R.id.dl_virtual_action_x, R.id.dl_virtual_action_c, R.id.dl_virtual_action_1
            , R.id.dl_virtual_action_2, R.id.dl_virtual_action_3, R.id.dl_virtual_action_4
            , R.id.dl_virtual_action_t, R.id.dl_virtual_action_f, R.id.dl_virtual_action_space
            , R.id.dl_virtual_action_shift, R.id.dl_virtual_action_ctrl
            , R.id.dl_virtual_action_alt, R.id.dl_virtual_action_tab};

    private int[] mouseButtonIds = {R.id.dl_virtual_action_mouse_left, R.id.dl_virtual_action_mouse_right};
    private int[] scrollIds = {R.id.dl_virtual_action_scroll_down, R.id.dl_virtual_action_scroll_up};

    /**
     * Toggle keys report their state through checkChanged rather than separate down and up calls.
     */
    private int[] checkKeyIds = {R.id.dl_virtual_action_mouse_right_checked};

    public ActionKeyboardLayout(Context context) {
        super(context);
    }

    @Override
    public void init(Context context, ViewGroup container) {
        // The layout id must be set before super.init, which inflates it on the first call.
        setContentViewId(R.layout.dl_virtual_keyboard_action);
        super.init(context, container);


        for (int keyId : keyIds) {
            CustomCommonKeyView customCommonKeyView = (CustomCommonKeyView) contentView.findViewById(keyId);
            customCommonKeyView.setOnKeyViewListener(this);
        }

        for (int keyId : checkKeyIds) {
            CustomCheckKeyView customCheckKeyView = (CustomCheckKeyView) contentView.findViewById(keyId);
            customCheckKeyView.setOnKeyViewListener(this);
        }
        for (int mouseButtonId : mouseButtonIds) {
            CustomMousekeyView customMousekeyView = (CustomMousekeyView) contentView.findViewById(mouseButtonId);

            customMousekeyView.setOnKeyViewListener(this);
        }


        for (int scrollId : scrollIds) {
            CustomMouseScrollView customMouseScrollView = (CustomMouseScrollView) contentView.findViewById(scrollId);
            customMouseScrollView.setOnKeyViewListener(this);
        }

        // The mouse joystick sends coordinates to the listener methods inherited from
        // RockerKeyListener.
        CustomRockerView rockerMouseView = (CustomRockerView) contentView.findViewById(R.id.dl_virtual_action_rockerView_mouse);
        rockerMouseView.setOnCoordinateListener(this);



        CustomRockerView rockerDirectionView = (CustomRockerView) contentView.findViewById(R.id.dl_virtual_action_rockerView_direction);

        // The direction joystick calls back only when its state changes, resolves eight directions
        // and uses key mode, where the Dnf layout uses arrow mode.
        rockerDirectionView.setCallBackMode(CustomRockerView.CallBackMode.CALL_BACK_MODE_STATE_CHANGE)

                .setOnShakeListener(CustomRockerView.DirectionMode.DIRECTION_8,
                        CustomRockerView.ShakerDirectionMode.SHAKER_DIRECTION_KEY_MODE,
                        this);




    }

}
