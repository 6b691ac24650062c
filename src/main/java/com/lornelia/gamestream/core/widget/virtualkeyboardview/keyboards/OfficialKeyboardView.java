package com.lornelia.gamestream.core.widget.virtualkeyboardview.keyboards;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lornelia.gamestream.core.widget.virtualkeyboardview.keyview.CustomCheckKeyView;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.keyview.CustomCommonKeyView;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.keyview.CustomMouseScrollView;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.keyview.CustomMousekeyView;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.keyview.CustomRockerView;

/**
 * An official keyboard made of the shared title bar, a few keys and a WASD rocker. Once its layout
 * is inflated, every key, check key, mouse key, scroll key and rocker in it reports to this
 * keyboard, as the older layouts wire theirs id by id.
 */
class OfficialKeyboardView extends BaseKeyboardLayout {

    OfficialKeyboardView(Context context, int layoutId) {
        super(context);
        setContentViewId(layoutId);
    }

    @Override
    public void init(Context context, ViewGroup container) {
        super.init(context, container);
        // Runs after super.init, once contentView exists.
        wire(contentView);
    }

    /**
     * Finds keys at any depth. Groups are tested first, so a key view that is itself a ViewGroup
     * is walked into, not wired. Rockers report in state-change mode, eight ways, as keys: once
     * per change of direction.
     */
    private void wire(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                wire(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof CustomCommonKeyView) {
            ((CustomCommonKeyView) view).setOnKeyViewListener(this);
        } else if (view instanceof CustomCheckKeyView) {
            ((CustomCheckKeyView) view).setOnKeyViewListener(this);
        } else if (view instanceof CustomMousekeyView) {
            ((CustomMousekeyView) view).setOnKeyViewListener(this);
        } else if (view instanceof CustomMouseScrollView) {
            ((CustomMouseScrollView) view).setOnKeyViewListener(this);
        } else if (view instanceof CustomRockerView) {
            ((CustomRockerView) view).setCallBackMode(CustomRockerView.CallBackMode.CALL_BACK_MODE_STATE_CHANGE)
                    .setOnShakeListener(CustomRockerView.DirectionMode.DIRECTION_8,
                            CustomRockerView.ShakerDirectionMode.SHAKER_DIRECTION_KEY_MODE, this);
        }
    }
}
