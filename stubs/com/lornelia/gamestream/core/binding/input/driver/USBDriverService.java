// Stand-in for the USB gamepad driver service: binds, but no USB controller is ever attached.
package com.lornelia.gamestream.core.binding.input.driver;

import android.app.Service;
import android.content.Intent;
import android.hardware.input.InputManager;
import android.os.Binder;
import android.os.IBinder;

public class USBDriverService extends Service {
    private final DriverBinder binder = new DriverBinder();

    public class DriverBinder extends Binder {
        public void setListener(InputManager.InputDeviceListener listener) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
