/*
 * NestedScrollView subclass that turns raw touch and scroll callbacks into a three-state scroll
 * status and reports it, plus every offset change, to one listener. The touch handlers keep
 * isTouching current, and onScrollChanged marks the state TOUCHING or SETTLING. Once the finger is
 * up, or the view moves with no touch, a main-looper Handler polls getScrollY every 80 ms. It
 * reports IDLE when two checks in a row see the same offset with no finger down. State callbacks
 * fire only on a real change, and isScrolling mirrors whether the last state is not IDLE.
 */
package com.lornelia.cloud.wiget.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Description:
 *      监听{@link NestedScrollView}的滚动状态的实现
 *
 *      1、对于：{@link OnScrollListener#onScrollStateChanged(ObserverNestedScrollView, int)}
 *        优先级：TOUCHING（触摸中） > SETTLING（滚动中） > IDLE（停止）
 *
 *      2、对于：{@link OnScrollListener#onScrolled(ObserverNestedScrollView, boolean, int, int, int, int)}
 *        events: 跟踪滚动的全状态
 */
public class ObserverNestedScrollView extends NestedScrollView {

    /**
     * Single listener; when null, neither callback is made but state tracking still runs.
     */
    private ObserverNestedScrollView.OnScrollListener listener;

    // 真实的状态记录
    private boolean isTouching = false;
    /**
     * Last state passed through setScrollState; used to suppress repeat notifications.
     */
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;

    private boolean scrolling = false;// 是否是处于滑动中

    /**
     * Bound to the main looper, so idle checks and the IDLE callback run on the UI thread.
     */
    private final Handler handler;
    /**
     * Delay between idle checks; each new scroll change pushes a pending check back by this
     * amount.
     */
    private final static int SCROLL_IDLE_DELAY_MS = 80;
    private final static int MSG_SCROLL_CHECK = 1;

    public ObserverNestedScrollView(Context context) {
        super(context);
        // lastScrollY holds the offset seen by the previous check and is reset to MIN_VALUE after
        // IDLE, so a new round normally begins by rescheduling. Example: the finger is lifted at
        // offset 500 with no fling. The check 80 ms later stores 500 and reschedules, and the next
        // check sees 500 again and reports IDLE.
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            private int lastScrollY = Integer.MIN_VALUE;

            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == MSG_SCROLL_CHECK) {
                    int curScrollY = getScrollY();
                    // While a finger is down the check only reschedules, so IDLE is never reported
                    // during a touch.
                    if (isTouching || lastScrollY != curScrollY) {
                        lastScrollY = curScrollY;
                        scheduleScrollCheck();
                    } else {
                        lastScrollY = Integer.MIN_VALUE;
                        setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
                    }
                    // Returning true marks the message as handled; any other message code returns
                    // false and is left to the Handler's own handling.
                    return true;
                }
                return false;
            }
        });
    }

    public ObserverNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Same idle-check callback as in the first constructor, with its own lastScrollY.
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            private int lastScrollY = Integer.MIN_VALUE;

            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == MSG_SCROLL_CHECK) {
                    int curScrollY = getScrollY();
                    if (isTouching || lastScrollY != curScrollY) {
                        lastScrollY = curScrollY;
                        scheduleScrollCheck();
                    } else {
                        lastScrollY = Integer.MIN_VALUE;
                        setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    public ObserverNestedScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Same idle-check callback as in the first constructor, with its own lastScrollY.
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            private int lastScrollY = Integer.MIN_VALUE;

            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == MSG_SCROLL_CHECK) {
                    int curScrollY = getScrollY();
                    if (isTouching || lastScrollY != curScrollY) {
                        lastScrollY = curScrollY;
                        scheduleScrollCheck();
                    } else {
                        lastScrollY = Integer.MIN_VALUE;
                        setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Removing any pending check before posting keeps at most one in flight, so a stream of scroll
     * changes keeps deferring the check until movement pauses for 80 ms.
     */
    private void scheduleScrollCheck() {
        handler.removeMessages(MSG_SCROLL_CHECK);
        handler.sendEmptyMessageDelayed(MSG_SCROLL_CHECK, SCROLL_IDLE_DELAY_MS);

    }

    public void setOnScrollListener(ObserverNestedScrollView.OnScrollListener listener) {
        this.listener = listener;
    }

    /**
     * True while the last reported state is TOUCHING or SETTLING.
     */
    public boolean isScrolling() {
        return scrolling;
    }

    /**
     * ACTION_DOWN is seen here because a ViewGroup is asked to intercept each new gesture. Once
     * this view takes over a gesture, later events go to onTouchEvent instead, so both methods
     * check for up and cancel.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        handleTouchDown(event);
        handleTouchUp(event);
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        handleTouchUp(event);
        return super.onTouchEvent(event);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Any offset change with no finger down counts as SETTLING, for example a fling or a
        // scroll made from code, and it starts idle polling.
        super.onScrollChanged(l, t, oldl, oldt);
        // for state
        if (isTouching) {
            // touching
            setScrollState(OnScrollListener.SCROLL_STATE_TOUCHING);
        } else {
            // settling
            setScrollState(OnScrollListener.SCROLL_STATE_SETTLING);
            scheduleScrollCheck();
        }
        // for events
        if (listener != null) {
            // Sent for every offset change, including repeats within one state, with the touch
            // flag as it was at the time of the change.
            listener.onScrolled(this, isTouching, l, t, oldl, oldt);
        }
    }

    private void handleTouchDown(MotionEvent event) {
        // Uses getAction rather than the masked action, so only the plain ACTION_DOWN value
        // matches.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                break;
            default:
                break;
        }
    }

    private void handleTouchUp(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing or cancelling clears the flag and starts idle polling, so a drag that
                // ends without a fling still reaches IDLE.
                isTouching = false;
                scheduleScrollCheck();
                break;
            default:
                break;
        }
    }

    private void setScrollState(int state) {
        // Calls with the current state are ignored, so onScrollStateChanged fires once per
        // transition while onScrolled fires on every change.
        if (scrollState != state) {
            // scrolling is updated before the listener runs, so isScrolling already gives the new
            // value inside the callback.
            scrolling = state != OnScrollListener.SCROLL_STATE_IDLE;
            scrollState = state;
            if (listener != null) {
                listener.onScrollStateChanged(this, state);
            }
        }
    }

    /** {@link ObserverNestedScrollView} 的滚动事件监听触发实现 */
    public interface OnScrollListener {

        // The view is not scrolling.
        int SCROLL_STATE_IDLE = 0;
        // The user is scrolling using touch, and their finger is still on the screen
        int SCROLL_STATE_TOUCHING = 1;
        // The user has released the screen and the view is still scrolling
        int SCROLL_STATE_SETTLING = 2;

        /**
         * Called only when the state actually changes.
         */
        void onScrollStateChanged(ObserverNestedScrollView view, int state);

        /**
         * l and t are the new horizontal and vertical offsets, and oldl and oldt are the previous
         * ones, exactly as passed to onScrollChanged.
         */
        void onScrolled(ObserverNestedScrollView view, boolean isTouching, int l, int t, int oldl, int oldt);

    }

}
