/*
 * Implementations are placed into a container by init, given the VirtualKeyboardCall and
 * KeyboardSwitchListener they report to, and taken off the screen again by removeView.
 */
package com.lornelia.gamestream.core.widget.virtualkeyboardview.keyboards;

import android.content.Context;
import android.view.ViewGroup;

import com.lornelia.gamestream.core.widget.virtualkeyboardview.VirtualKeyboardCall;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.keyboards.KeyboardViewManager.KeyboardSwitchListener;

/**
 * One official game keyboard, shown in a container over the stream.
 */
public interface KeyboardLayout {
    void init(Context context, ViewGroup container);

    void setVirtualKeyboardCall(VirtualKeyboardCall call);

    void removeView();

    void setSwitchListener(KeyboardSwitchListener listener);
}
