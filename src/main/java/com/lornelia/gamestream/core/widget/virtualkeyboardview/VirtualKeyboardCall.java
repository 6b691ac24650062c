package com.lornelia.gamestream.core.widget.virtualkeyboardview;

/**
 * What the game keyboards send to the stream: keys, mouse buttons, rocker directions, rocker
 * mouse moves and scroll clicks. Key codes are Android key codes.
 */
public interface VirtualKeyboardCall {
    /**
     * keycode is boxed here and in onMouse and onDiection; an implementation that unboxes it fails
     * on null.
     */
    void onKey(boolean isDown, Integer keycode, boolean isLongPress);

    void onMouse(boolean isDown, Byte keycode, boolean isLongPress);

    void onDiection(boolean isDown, Integer keycode);

    void onMouseMove(boolean isDown, float offsetX, float offsetY);

    void onMouseScroll(byte scrollClicks);
}
