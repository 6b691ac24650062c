/*
 * Turns a press on this text view into a stream of mouse-wheel events. On touch-down it sends one
 * scroll step to the listener at once, then repeats it every 30 ms through a Runnable that reposts
 * itself on the view's Handler; touch-up or cancel removes the pending Runnable and ends the
 * stream. The step direction is read once from the hint at construction: 1 for the scroll-up
 * label, -1 for scroll-down, otherwise 0.
 */
package com.lornelia.gamestream.core.widget.virtualkeyboardview.keyview;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.KeyViewListener;

/*实体鼠标鼠标滚动*/
public class CustomMouseScrollView extends AppCompatTextView{
    private boolean scrolling = false;//是否正在滚动
    private byte scrollDirection = 0;//设置滚动方向
    private Handler handler = new Handler();
    /**
     * Each run reposts itself, so the single post made at touch-down keeps scrolling every 30 ms
     * until removeCallbacks runs or the listener is null when the Runnable fires.
     */
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (listener!=null)
            {
                /*滚动回调*/
                listener.onMouseScroll(scrollDirection);
                handler.postDelayed(this,30);

            }
        }
    };

    public CustomMouseScrollView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initScrollDirection();
    }
    private String getStringRes(int id) {
        return context.getString(id);
    }
    private void initScrollDirection() {
        setClickable(true);
        // Without a context or a hint the direction keeps its default of 0, and a press then sends
        // steps of 0.
        if (context == null || getHint() == null) {
            return;
        }
        String label = getHint().toString().trim();
        // The trimmed hint must equal a label exactly apart from letter case; a partial match
        // leaves the direction at 0.
        if (label.equalsIgnoreCase(getStringRes(R.string.dl_keylabel_scroll_up))) {
            scrollDirection = Byte.valueOf("1");
        } else if (label.equalsIgnoreCase(getStringRes(R.string.dl_keylabel_scroll_down))) {
            scrollDirection = Byte.valueOf("-1");
        }
    }
        private Context context;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (listener != null && getHint() != null) {
                listener.onMouseScroll(scrollDirection);
                handler.postDelayed(scrollRunnable, 30);
            }
        }
        //当鼠标键释放时，停止鼠标滚动
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            handler.removeCallbacks(scrollRunnable);
        }
        return super.onTouchEvent(event);
    }

    public void setOnKeyViewListener(KeyViewListener listener) {
        this.listener = listener;
    }

    private KeyViewListener listener;
}
