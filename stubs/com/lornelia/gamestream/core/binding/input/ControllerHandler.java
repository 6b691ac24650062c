// Stand-in for the Android game-controller handler: no device here is a game controller, so it
// handles nothing and every key goes down the keyboard path.
package com.lornelia.gamestream.core.binding.input;

import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.lornelia.base.communication.nvstream.NvConnection;

public class ControllerHandler implements InputManager.InputDeviceListener {

    public ControllerHandler(NvConnection conn, boolean multiController) {
    }

    public static boolean isGameControllerDevice(InputDevice device) {
        return device != null && (device.getSources() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD;
    }

    public boolean handleMotionEvent(MotionEvent event) {
        return false;
    }

    public boolean handleButtonDown(KeyEvent event) {
        return false;
    }

    public boolean handleButtonUp(KeyEvent event) {
        return false;
    }

    @Override
    public void onInputDeviceAdded(int deviceId) {
    }

    @Override
    public void onInputDeviceRemoved(int deviceId) {
    }

    @Override
    public void onInputDeviceChanged(int deviceId) {
    }
}
