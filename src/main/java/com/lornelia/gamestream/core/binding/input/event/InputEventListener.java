package com.lornelia.gamestream.core.binding.input.event;

/**
 * Input that a capture provider reads from raw devices.
 */
public interface InputEventListener {
    /**
     * Deltas are relative to the last move, not positions.
     */
    void mouseMove(int deltaX, int deltaY);

    /**
     * down is true on press and false on release.
     */
    void mouseButtonEvent(int buttonIndex, boolean down);

    void mouseScroll(byte amount);

    void keyboardEvent(boolean down, short keyCode);
}
