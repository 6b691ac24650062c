/*
 * ViewPager meant to sit inside a scrolling parent. On each touch-down it tells the parent not to
 * intercept. On each move it compares horizontal and vertical travel since the down point: for
 * mostly horizontal drags it keeps the parent out, and for mostly vertical ones it lets the parent
 * take the event stream. Both onInterceptTouchEvent and onTouchEvent record the gesture start in
 * the shared downPoint field, so either path sets the reference point for later moves.
 */
package com.fennevia.view;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class HorizontalInnerViewPager extends ViewPager {
    private GestureDetector gestureDetector;

    public HorizontalInnerViewPager(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, new ScrollListener());
    }

    public HorizontalInnerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new ScrollListener());
    }

    /**
     * Start point of the current gesture, overwritten on each ACTION_DOWN.
     */
    PointF downPoint = new PointF();
    PointF movePoint = new PointF();

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downPoint.x = ev.getX();
            downPoint.y = ev.getY();
            // Blocks parent interception from the very start of the gesture, so the parent cannot
            // take it before the drag direction is known.
            getParent().requestDisallowInterceptTouchEvent(true);// 父控件不拦截
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // 横向父控件不拦截，纵向父控件拦截
            getParent().requestDisallowInterceptTouchEvent(
                    Math.abs(ev.getX() - downPoint.x) > Math.abs(ev.getY() - downPoint.y));
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Updated for every event before the move comparison below uses it.
        movePoint.x = ev.getX();
        movePoint.y = ev.getY();
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downPoint.x = ev.getX();
            downPoint.y = ev.getY();
            getParent().requestDisallowInterceptTouchEvent(true);// 父控件不拦截
        }

        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float deltaX = movePoint.x - downPoint.x;
            float deltaY = movePoint.y - downPoint.y;

            // Example: with a down point of (100,200), a move to (130,210) gives |30| > |10|, so
            // the parent stays out; a move to (105,240) gives 5 < 40, so the parent may intercept.
            // Equal travel also lets the parent intercept.
            if (Math.abs(deltaX) > Math.abs(deltaY)) {
                // 横向，父控件不拦截
                getParent().requestDisallowInterceptTouchEvent(true);
            } else {
                // 纵向，父控件拦截
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }

        return super.onTouchEvent(ev);
    }

    private class ScrollListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // A scroll counts as handled only when it is more horizontal than vertical.
            return Math.abs(distanceX) > Math.abs(distanceY);
        }
    }
}
