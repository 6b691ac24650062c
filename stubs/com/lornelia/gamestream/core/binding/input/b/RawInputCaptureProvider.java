// Stand-in for vendor raw-input mouse capture, which no device here offers.
package com.lornelia.gamestream.core.binding.input.b;

import android.app.Activity;

import com.lornelia.gamestream.core.binding.input.a.CaptureProvider;
import com.lornelia.gamestream.core.binding.input.event.InputEventListener;

public class RawInputCaptureProvider extends CaptureProvider {

    public RawInputCaptureProvider(Activity activity, InputEventListener listener) {
    }

    public static boolean isCaptureProviderSupported() {
        return false;
    }
}
