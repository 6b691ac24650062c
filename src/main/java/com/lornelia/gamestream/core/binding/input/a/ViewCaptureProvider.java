/*
 * Adds real pointer capture to the base class's on/off flag. Enabling and disabling request and
 * release capture on the target view, and captured events are read as relative moves.
 */
package com.lornelia.gamestream.core.binding.input.a;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

/**
 * Pointer capture on a view (Android O and later): relative moves arrive as captured events.
 */
@TargetApi(Build.VERSION_CODES.O)
public class ViewCaptureProvider extends CaptureProvider {
    private final View targetView;

    public ViewCaptureProvider(View targetView) {
        this.targetView = targetView;
    }

    /**
     * The capture calls exist only from Android O onward, so this check decides whether the
     * provider can be used at all.
     */
    public static boolean isCaptureProviderSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    @Override
    public void enableCapture() {
        // The flag is set before capture is requested, so isCapturingEnabled reports true even if
        // the view does not get capture.
        super.enableCapture();
        targetView.requestPointerCapture();
    }

    @Override
    public void disableCapture() {
        super.disableCapture();
        targetView.releasePointerCapture();
    }

    @Override
    public boolean eventHasRelativeMouseAxes(MotionEvent event) {
        // Compares the source for equality rather than testing bits, so only events whose source
        // is exactly SOURCE_MOUSE_RELATIVE count.
        return event.getSource() == InputDevice.SOURCE_MOUSE_RELATIVE;
    }

    @Override
    public float getRelativeAxisX(MotionEvent event) {
        // For a captured relative-mouse event, getX and getY carry the movement since the last
        // event, not a screen position.
        return event.getX();
    }

    @Override
    public float getRelativeAxisY(MotionEvent event) {
        return event.getY();
    }
}
