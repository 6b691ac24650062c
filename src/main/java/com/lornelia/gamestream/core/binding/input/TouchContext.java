/*
 * Tracks one pointer from down to up and decides whether it was a tap or a drag. touchDownEvent
 * records where and when the touch started and clears both flags. touchMoveEvent marks a drag once
 * the finger strays more than 20 pixels on either axis and, for the first pointer only, sends the
 * cursor position. touchUpEvent sends a click only for a short tap that never became a drag.
 * cancelTouch silences the pointer until its next down.
 */
package com.lornelia.gamestream.core.binding.input;

import android.os.SystemClock;
import android.view.View;

import com.lornelia.base.communication.nvstream.NvConnection;

/**
 * One finger on the stream view. The first finger moves the cursor and taps a left click; the
 * second finger taps a right click.
 */
public class TouchContext {
    /**
     * Pixels on either axis that a finger may drift and still count as a tap.
     */
    private static final int TAP_MOVEMENT_THRESHOLD = 20;
    /**
     * Milliseconds from down to up, on the uptime clock, that a tap may last.
     */
    private static final int TAP_TIME_THRESHOLD = 250;

    private final NvConnection conn;
    private final int actionIndex;
    private int originalTouchX, originalTouchY;
    private long originalTouchTime;
    private boolean cancelled;
    /**
     * Stays true once set until the next touchDownEvent, so drifting back to the start does not
     * turn a drag back into a tap.
     */
    private boolean confirmedMove;

    public TouchContext(NvConnection conn, int actionIndex, int referenceWidth, int referenceHeight, View view) {
        this.conn = conn;
        this.actionIndex = actionIndex;
    }

    public int getActionIndex() {
        return actionIndex;
    }

    public boolean touchDownEvent(int eventX, int eventY) {
        originalTouchX = eventX;
        originalTouchY = eventY;
        originalTouchTime = SystemClock.uptimeMillis();
        // Clears a cancel from the previous touch, so cancelTouch lasts only until the next down.
        cancelled = confirmedMove = false;
        return true;
    }

    public void touchUpEvent(int eventX, int eventY) {
        if (cancelled) {
            return;
        }
        // Example: down at 0 ms and up at 200 ms with no confirmed move sends a click; up at 300
        // ms sends nothing.
        if (!confirmedMove && SystemClock.uptimeMillis() - originalTouchTime <= TAP_TIME_THRESHOLD) {
            // Button down and button up are sent together, so the host gets a complete click
            // rather than a held button.
            byte button = (byte) (actionIndex == 0 ? 1 : 3);
            conn.sendMouseButtonDown(button, -1.0F, -1.0F);
            conn.sendMouseButtonUp(button, -1.0F, -1.0F);
        }
    }

    /**
     * cursorX/cursorY are the cursor's position in host pixels; deltaX/deltaY the scaled move.
     */
    public boolean touchMoveEvent(int eventX, int eventY, int cursorX, int cursorY, float deltaX, float deltaY) {
        if (cancelled) {
            return true;
        }
        // Down at (100, 100) and then a move to (110, 125): the x drift of 10 is within the limit,
        // but the y drift of 25 exceeds 20, so the touch becomes a drag.
        if (Math.abs(eventX - originalTouchX) > TAP_MOVEMENT_THRESHOLD
                || Math.abs(eventY - originalTouchY) > TAP_MOVEMENT_THRESHOLD) {
            confirmedMove = true;
        }
        // Only the first pointer drives the cursor. A second finger's drag sends nothing here and
        // only stops its right click on release.
        if (confirmedMove && actionIndex == 0) {
            conn.sendMousePosition(cursorX, cursorY, 8, false, deltaX, deltaY);
        }
        return true;
    }

    public void cancelTouch() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
