package com.lornelia.gamestream.core.binding.input.a;

import android.app.Activity;

import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.binding.input.event.InputEventListener;
import com.lornelia.gamestream.core.binding.input.b.RawInputCaptureProvider;

public class CaptureProviderFactory {
    public static CaptureProvider getInputCaptureProvider(Activity activity, InputEventListener keepInputListener) {
        // Order is the preference: view capture first, then raw input, then N pointer icons, then
        // the no-op provider. Reordering changes which provider wins on devices that support
        // several.
        if (ViewCaptureProvider.isCaptureProviderSupported()) {
            // Use pointer capture on the surface view if possible
            return new ViewCaptureProvider(activity.findViewById(R.id.sufaceView));
        }
        else if (RawInputCaptureProvider.isCaptureProviderSupported()) {
            // Use raw input capture
            return new RawInputCaptureProvider(activity, keepInputListener);
        }
        else if (PointerCaptureProvider.isCaputureProviderSupported()) {
            // Use mouse pointer capture on Android N
            return new PointerCaptureProvider(activity);
        }
        else {
            // No capture support available
            return new NullCaptureProvider();
        }
    }
}
