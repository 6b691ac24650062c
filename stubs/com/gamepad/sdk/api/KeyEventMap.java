// Stand-in for the vendor gamepad SDK: one mapped key event.
package com.gamepad.sdk.api;

public class KeyEventMap {
    private final int keyCode;
    private final boolean keyDown;

    public KeyEventMap(int keyCode, boolean keyDown) {
        this.keyCode = keyCode;
        this.keyDown = keyDown;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public boolean isKeyDown() {
        return keyDown;
    }
}
