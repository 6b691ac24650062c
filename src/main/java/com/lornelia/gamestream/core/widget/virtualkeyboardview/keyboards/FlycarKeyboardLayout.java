/*
 * Sets up a layout with plain keys, two mouse buttons and a mouse joystick, plus a W key that
 * latches. W is a toggle whose checked state goes straight to the keyboard callback as a key
 * state. Pressing S clears that toggle before S's own touch handling runs. Space, ctrl and shift
 * labels get the oval background here, and setKeyTrans gives them the same background again.
 */
package com.lornelia.gamestream.core.widget.virtualkeyboardview.keyboards;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.utils.GSLog;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.drawable.KeyboardBackgrounds;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.keyview.CustomCheckKeyView;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.keyview.CustomCommonKeyView;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.keyview.CustomMousekeyView;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.keyview.CustomRockerView;

public class FlycarKeyboardLayout extends BaseKeyboardLayout {
    private int[] keyIds = {R.id.dl_virtual_flaycar_s
            , R.id.dl_virtual_flaycar_r
            , R.id.dl_virtual_flaycar_f
            , R.id.dl_virtual_flaycar_a
            , R.id.dl_virtual_flaycar_d
            , R.id.dl_virtual_flaycar_space
            , R.id.dl_virtual_flaycar_ctrl
            , R.id.dl_virtual_flaycar_shift
    };
    /**
     * The latching W toggle; the S key's touch listener reads it and unchecks it.
     */
    private CustomCheckKeyView wKeyView;
    /**
     * Kept for the W listener, which needs resources after init has returned.
     */
    private Context initContext;


    private int[] mouseButtonIds = {R.id.dl_virtual_flaycar_mouse_left, R.id.dl_virtual_flaycar_mouse_right};

    public FlycarKeyboardLayout(Context context) {
        super(context);
    }

    private Handler handler = new Handler();

    @Override
    public void init(Context context, ViewGroup container) {
        setContentViewId(R.layout.dl_virtual_keyboard_flycar);
        super.init(context, container);
        initContext = context;
        for (int keyId : keyIds) {
            CustomCommonKeyView customCommonKeyView = (CustomCommonKeyView) contentView.findViewById(keyId);
            customCommonKeyView.setOnKeyViewListener(this);
            String string = customCommonKeyView.getText().toString().trim();
            if (string.contains(context.getString(R.string.dl_keylabel_blank_space)) || string.equalsIgnoreCase(context.getString(R.string.dl_keylabel_ctrl)) || string.equalsIgnoreCase(context.getString(R.string.dl_keylabel_shift)))
                KeyboardBackgrounds.setBackgroundAsKeyOval(customCommonKeyView);

        }

        for (int mouseButtonId : mouseButtonIds) {
            CustomMousekeyView customMousekeyView = (CustomMousekeyView) contentView.findViewById(mouseButtonId);
            customMousekeyView.setOnKeyViewListener(this);
        }


        CustomRockerView rockerMouseView = (CustomRockerView) contentView.findViewById(R.id.dl_virtual_flycar_rockerView_mouse);

        rockerMouseView.setOnCoordinateListener(this);

        // W gets no key listener from this object; its own change listener below reports the state
        // instead.
        wKeyView = (CustomCheckKeyView) contentView.findViewById(R.id.dl_virtual_flaycar_w);
        wKeyView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GSLog.info("BY000 checkChange = " + isChecked);
                if (keyCallback != null) {
                    // Sends false first with the checked state third, the same shape checkChanged
                    // in the base class uses for toggles; the key code comes from an integer
                    // resource.
                    keyCallback.onKey(false, initContext.getResources().getInteger(R.integer.dl_keycode_w), isChecked);
                }

            }
        });
        View view = contentView.findViewById(R.id.dl_virtual_flaycar_s);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a touch-down with W checked clears it, and unchecking fires the listener
                // above with false. Returning false lets the S view's own touch handling run as
                // usual.
                if (event.getAction() == MotionEvent.ACTION_DOWN && wKeyView.isChecked()) {
                    wKeyView.setChecked(false);

                }
                return false;
            }
        });


    }

}
