// Stand-in for the vendor gamepad SDK: connection callbacks.
package com.gamepad.sdk.api;

public interface GamepadConnectListener {
    void valueChangedHandler(boolean connected);

    void value_Gamepad_Version(String data);
}
