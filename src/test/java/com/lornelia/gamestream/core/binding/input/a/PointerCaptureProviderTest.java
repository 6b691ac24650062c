/*
 * Checks how PointerCaptureProvider tells relative mouse motion apart from a plain pointer
 * position, using synthetic hover events built by mouse(). Both events sit at the same position,
 * so only their relative axes differ.
 */
package com.lornelia.gamestream.core.binding.input.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.InputDevice;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PointerCaptureProviderTest {

    /** A mouse moved to a position has no relative motion; one that reports relative axes has, and they are read. */
    @Test
    public void onlyRelativeAxesCountAsRelativeMotion() {
        PointerCaptureProvider provider = new PointerCaptureProvider(Robolectric.buildActivity(Activity.class).setup().get());
        // Both relative axes are zero, so only the position is set.
        assertFalse(provider.eventHasRelativeMouseAxes(mouse(300, 200, 0, 0)));
        MotionEvent relative = mouse(300, 200, 5, -3);
        assertTrue(provider.eventHasRelativeMouseAxes(relative));
        assertEquals(5f, provider.getRelativeAxisX(relative), 0f);
        assertEquals(-3f, provider.getRelativeAxisY(relative), 0f);
    }

    /**
     * One mouse pointer at x, y carrying dx and dy on AXIS_RELATIVE_X and AXIS_RELATIVE_Y, sent as
     * a hover move from SOURCE_MOUSE. After the coordinates come meta state 0, button state 0,
     * precisions 1, device 0, edge flags 0, the source and flags 0.
     */
    private static MotionEvent mouse(float x, float y, float dx, float dy) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties()};
        properties[0].toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        coords[0].x = x;
        coords[0].y = y;
        coords[0].setAxisValue(MotionEvent.AXIS_RELATIVE_X, dx);
        coords[0].setAxisValue(MotionEvent.AXIS_RELATIVE_Y, dy);
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 1, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_MOUSE, 0);
    }
}
