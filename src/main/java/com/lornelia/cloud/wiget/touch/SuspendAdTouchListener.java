/*
 * Tracks one touch gesture at a time in raw screen coordinates and moves the view by changing its
 * translation, not its layout position. ACTION_DOWN records the start point and the start
 * translation. Once a move passes the slop it becomes a drag, if dragging is allowed. ACTION_UP
 * then either fires the click listener or, after a drag, animates the view to an edge. The
 * vertical clamp needs the parent's height and the view's top, so it takes effect only after
 * layout.
 */
package com.lornelia.cloud.wiget.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch handling of a floating ad: a tap (moving less than the slop, in dp) is a click; a drag
 * moves the ad, kept between the vertical bounds. With auto hide the ad then slides to the nearer
 * side, half out of sight.
 */
public class SuspendAdTouchListener implements View.OnTouchListener {

    public interface OnSuspendClickListener {
        void onSuspendClick();
    }

    private final View view;
    /**
     * The slop is converted from dp to px once: 5 dp at density 3 gives 15 px.
     */
    private final float slop;
    private OnSuspendClickListener clickListener;
    private boolean autoHide = true;
    private boolean draggable = true;
    /**
     * Both bounds start at 0, so until setVerticalBounds is called the ad can reach the parent's
     * very edges.
     */
    private int topBound;
    private int bottomBound;

    private float downX;
    private float downY;
    private float startTranslationX;
    private float startTranslationY;
    private boolean dragging;

    public SuspendAdTouchListener(View view, int slopDp) {
        this.view = view;
        this.slop = slopDp * view.getResources().getDisplayMetrics().density;
    }

    public SuspendAdTouchListener setOnSuspendClickListener(OnSuspendClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    public SuspendAdTouchListener setAutoHide(boolean autoHide) {
        this.autoHide = autoHide;
        return this;
    }

    public SuspendAdTouchListener setDraggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    /** Keeps the ad at least top px below its parent's top and bottom px above its bottom. */
    public void setVerticalBounds(int top, int bottom) {
        this.topBound = top;
        this.bottomBound = bottom;
        view.setTranslationY(clampTranslationY(view.getTranslationY()));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are used because the view moves under the finger; view-local
                // coordinates would shift with every translation.
                downX = event.getRawX();
                downY = event.getRawY();
                startTranslationX = view.getTranslationX();
                startTranslationY = view.getTranslationY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                if (!dragging && Math.hypot(dx, dy) > slop) {
                    // When dragging is off, the flag stays false, so a long move is neither
                    // dragged nor, if it ends beyond the slop, treated as a click.
                    dragging = draggable;
                }
                if (dragging) {
                    view.setTranslationX(startTranslationX + dx);
                    view.setTranslationY(clampTranslationY(startTranslationY + dy));
                }
                return true;
            case MotionEvent.ACTION_UP:
                // The distance is checked again on release, so a finger that wandered off and came
                // back within the slop still counts as a click.
                if (!dragging && Math.hypot(event.getRawX() - downX, event.getRawY() - downY) <= slop) {
                    if (clickListener != null) {
                        clickListener.onSuspendClick();
                    }
                } else if (dragging && autoHide) {
                    hideAtNearerSide();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return false;
        }
    }

    private float clampTranslationY(float translationY) {
        View parent = (View) view.getParent();
        // Before layout the parent has no height, so the value passes through unclamped.
        if (parent == null || parent.getHeight() == 0) {
            return translationY;
        }
        float min = topBound - view.getTop();
        // Example: parent height 1000, bottomBound 50, view height 100 and view top 200 give a max
        // of 650, which puts the bottom edge at 950.
        float max = parent.getHeight() - bottomBound - view.getHeight() - view.getTop();
        return Math.max(min, Math.min(max, translationY));
    }

    private void hideAtNearerSide() {
        View parent = (View) view.getParent();
        if (parent == null) {
            return;
        }
        float centerX = view.getLeft() + view.getTranslationX() + view.getWidth() / 2f;
        // The target left edge sits half the view's width beyond the parent's edge, so half the ad
        // stays visible: parent width 1080 and view width 200 give -100 on the left or 980 on the
        // right.
        float targetLeft = centerX < parent.getWidth() / 2f
                ? -view.getWidth() / 2f : parent.getWidth() - view.getWidth() / 2f;
        view.animate().translationX(targetLeft - view.getLeft()).setDuration(200).start();
    }
}
