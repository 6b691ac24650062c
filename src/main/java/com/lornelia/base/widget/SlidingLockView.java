/*
 * Draws and drives a slide-to-open bar: the knob is a square as wide as the view is tall, knobX is
 * its left edge, and the drag lives in dragging and touchOffset. A release at the far end latches
 * opened, and touches are ignored until reset(); any other release snaps back. The listener hears
 * every finished drag.
 */
package com.lornelia.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A slide-to-unlock bar: dragging the knob to the right end opens it (opened = true); letting go
 * before the end reports false and the knob goes back. reset() locks it again.
 */
public class SlidingLockView extends View {

    public interface OnOpenLockListener {
        void onOpenLocked(boolean opened);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint donePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnOpenLockListener listener;
    private float knobX;
    private float touchOffset;
    private boolean dragging;
    private boolean opened;

    public SlidingLockView(Context context) {
        this(context, null);
    }

    public SlidingLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(0xFFDDDDDD);
        donePaint.setColor(0xFF7ED321);
        knobPaint.setColor(0xFF2D7FF9);
    }

    public void setOnOpenLockListener(OnOpenLockListener listener) {
        this.listener = listener;
    }

    public void reset() {
        opened = false;
        knobX = 0;
        invalidate();
    }

    private float knobSize() {
        return getHeight();
    }

    private float maxKnobX() {
        // Right-most knob position: for width 300 and height 60 it is 240, and a view narrower
        // than it is tall gives 0.
        return Math.max(0, getWidth() - knobSize());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), trackPaint);
        // Painted in order: track, filled part up to the knob's right edge, then the knob on top.
        canvas.drawRect(0, 0, knobX + knobSize(), getHeight(), donePaint);
        canvas.drawRect(knobX, 0, knobX + knobSize(), getHeight(), knobPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (opened) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a press on the knob starts a drag; returning false otherwise means the rest
                // of that gesture is not delivered here.
                dragging = event.getX() >= knobX && event.getX() <= knobX + knobSize();
                touchOffset = event.getX() - knobX;
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // touchOffset keeps the finger's grip point on the knob so it does not jump;
                    // the result is clamped, e.g. a finger at 290 with offset 20 in a 300x60 view
                    // gives 240.
                    knobX = Math.max(0, Math.min(maxKnobX(), event.getX() - touchOffset));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Cancel is handled like lift-off, so an interrupted drag reports false and
                    // snaps back.
                    opened = knobX >= maxKnobX();
                    if (!opened) {
                        knobX = 0;
                    }
                    invalidate();
                    if (listener != null) {
                        listener.onOpenLocked(opened);
                    }
                }
                return true;
            default:
                return false;
        }
    }
}
