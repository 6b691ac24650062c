/*
 * Watches touches at dispatch time, before the refresh layout handles them, and reports state
 * changes to one listener, which also says whether the content is still scrolling. On release it
 * polls that answer every 80 ms until the content stops, then reports idle; a new touch cancels
 * the pending poll. setState drops repeated states, so the listener hears each change only once.
 */
package com.lornelia.cloud.wiget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

/**
 * A pull-to-refresh layout that also reports the touch state of the page inside it: 1 while a
 * finger is down, 2 after release while the content still scrolls, 0 once it rests.
 */
public class CustomTwinklingRefreshLayout extends TwinklingRefreshLayout {

    public static final int STATE_IDLE = 0;
    public static final int STATE_TOUCHING = 1;
    public static final int STATE_SETTLING = 2;

    private static final int SETTLE_CHECK_MS = 80;

    public interface OnRefreshStateListener {
        void onRefreshStateChanged(CustomTwinklingRefreshLayout refreshLayout, int state);

        boolean isContentScrolling();
    }

    private OnRefreshStateListener listener;
    private int state = STATE_IDLE;

    private final Runnable settleCheck = new Runnable() {
        @Override
        public void run() {
            if (listener != null && listener.isContentScrolling()) {
                // Reposts itself while the content keeps moving; without a listener the poll ends
                // at once with idle.
                postDelayed(this, SETTLE_CHECK_MS);
            } else {
                setState(STATE_IDLE);
            }
        }
    };

    public CustomTwinklingRefreshLayout(Context context) {
        super(context);
    }

    public CustomTwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchEventListener(OnRefreshStateListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Removed first, so a poll left over from the previous gesture cannot report idle
                // in the middle of this touch.
                removeCallbacks(settleCheck);
                setState(STATE_TOUCHING);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null && listener.isContentScrolling()) {
                    setState(STATE_SETTLING);
                    postDelayed(settleCheck, SETTLE_CHECK_MS);
                } else {
                    setState(STATE_IDLE);
                }
                break;
            default:
                break;
        }
        // The state is set before the event reaches the parent class, so the listener sees
        // touching before any refresh handling.
        return super.dispatchTouchEvent(ev);
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            if (listener != null) {
                listener.onRefreshStateChanged(this, newState);
            }
        }
    }
}
