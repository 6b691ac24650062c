// Stand-in for the vendor gamepad SDK's controller: no gamepad is ever found here, so it never
// reports a connection, a key map or motion.
package com.gamepad.sdk.api;

import android.content.Context;

public class SteamInput {
    public GamepadConnectListener connectListener;
    public GamepadKeyMapListener keyMapListener;
    public GamepadMotionListener motionListener;

    public SteamInput(Context context) {
    }

    public void connect() {
    }

    public void disconnect() {
    }

    public void release() {
        connectListener = null;
        keyMapListener = null;
        motionListener = null;
    }
}
