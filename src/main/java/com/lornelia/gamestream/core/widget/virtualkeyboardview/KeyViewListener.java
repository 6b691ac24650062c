package com.lornelia.gamestream.core.widget.virtualkeyboardview;

/**
 * What the key views of an official keyboard report to it.
 */
public interface KeyViewListener {
    void onKeyDown(int keyCode);

    void onKeyUp(int keyCode);

    /**
     * Overloaded by argument type: an int key code takes this form, a byte mouse button the next
     * one.
     */
    void checkChanged(int keyCode, boolean checked);

    void checkChanged(byte mouseButton, boolean checked);

    void onMouseDown(byte mouseButton);

    void onMouseUp(byte mouseButton);

    void onMouseScroll(byte direction);
}
