package com.lornelia.gamestream.core.binding.input.a;

import android.view.MotionEvent;

/**
 * Captures the mouse for relative input. The base class only keeps the on/off state.
 */
public abstract class CaptureProvider {
    protected boolean isCapturing;

    public boolean isCapturingEnabled() {
        return isCapturing;
    }

    public void enableCapture() {
        isCapturing = true;
    }

    public void disableCapture() {
        isCapturing = false;
    }

    /**
     * Does nothing in the base class. Subclasses that hold on to something release it here.
     */
    public void destory() {
    }

    /**
     * The base class never reports relative axes, and its axis getters return 0.
     */
    public boolean eventHasRelativeMouseAxes(MotionEvent event) {
        return false;
    }

    public float getRelativeAxisX(MotionEvent event) {
        return 0;
    }

    public float getRelativeAxisY(MotionEvent event) {
        return 0;
    }
}
