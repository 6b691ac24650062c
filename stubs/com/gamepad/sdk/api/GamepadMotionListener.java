// Stand-in for the vendor gamepad SDK: raw motion reports.
package com.gamepad.sdk.api;

public interface GamepadMotionListener {
    void motionEventHandler(int bufferData0, int bufferData1, int bufferData2);
}
