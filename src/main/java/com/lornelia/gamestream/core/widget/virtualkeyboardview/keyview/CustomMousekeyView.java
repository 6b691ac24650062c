/*
 * Maps a mouse-button key of the virtual keyboard onto button numbers. At construction it rewrites
 * the hint from the key's label to "1" (left), "2" (middle) or "3" (right), or to a scroll label,
 * and gives the key the mouse background when its text or hint names a button. On touch, the
 * number in the hint is parsed to a byte and sent to the listener as button down or up, while keys
 * whose hint is a scroll label send nothing.
 */
package com.lornelia.gamestream.core.widget.virtualkeyboardview.keyview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;

import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.KeyViewListener;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.drawable.KeyboardBackgrounds;

/*实体鼠标按键*/
public class CustomMousekeyView extends CustomDrawableView {

    public CustomMousekeyView(Context context, AttributeSet attrs) {
        super(context, attrs);//调用父类方法
        this.context = context;
        initKeyLabel(attrs);

    }
    private String getStringRes(int id) {
        return context.getString(id);
    }

    /**
     * The hint is checked first and the text second, so when both name a button the text decides.
     * In each block the first matching label wins, and matching uses contains, so a label with
     * other characters around the button name still matches.
     */
    private void initKeyLabel(AttributeSet attrs) {
        setGravity(Gravity.CENTER);
        setClickable(true);

        //将按键文字转换为鼠标按键编号，保存在hint中
        if (context != null ) {
            if (getHint() != null) {
                String label = getHint().toString().trim();
                if (label.contains(getStringRes(R.string.dl_keylabel_leftkey))) {
                    // Example: a hint holding the left-key label becomes "1", which onTouchEvent
                    // later parses with Byte.valueOf into button 1.
                    setHint("1");
                } else if (label.contains(getStringRes(R.string.dl_keylabel_rightkey))) {
                    setHint("3");
                } else if (label.contains(getStringRes(R.string.dl_keylabel_middlekey))) {
                    setHint("2");
                }
                else if (label.contains(getStringRes(R.string.dl_keylabel_scroll_up_show))) {
                // Scroll keys get a label rather than a number, which is how onTouchEvent
                // recognises and skips them.
                setHint(getStringRes(R.string.dl_keylabel_scroll_up));
                }
                else if (label.contains(getStringRes(R.string.dl_keylabel_scroll_down_show))) {
                    setHint(getStringRes(R.string.dl_keylabel_scroll_down));
                }

            }
        }
        if ( context != null) {
            if (getText() != null) {
                String text = getText().toString().trim();
                if (text.contains(getStringRes(R.string.dl_keylabel_leftkey))) {
                    setHint("1");
                } else if (text.contains(getStringRes(R.string.dl_keylabel_rightkey))) {

                    setHint("3");
                } else if (text.contains(getStringRes(R.string.dl_keylabel_middlekey))) {

                    setHint("2");
                }
                else if (text.contains(getStringRes(R.string.dl_keylabel_scroll_up_show))) {
                    setHint(getStringRes(R.string.dl_keylabel_scroll_up));
                }
                else if (text.contains(getStringRes(R.string.dl_keylabel_scroll_down_show))) {
                    setHint(getStringRes(R.string.dl_keylabel_scroll_down));
                }
            }

        }
        // Text and hint are read again after the rewrite above, so setBackground sees the new
        // hint; a null text or hint becomes an empty string.
        String text ="";
        String hint ="";
        if (getText() == null) {
            text = "";
        } else {
            text = getText().toString().trim();

        }
        if (getHint()==null) {

            hint = "";
        } else {
            hint = getHint().toString().trim();
        }

        setBackground(text,hint);
    }

    /**
     * 判断是否为鼠标按键，是则设置鼠标按键背景
     */
    public void setBackground(String label, String hint) {
        if (label == null) {
            label = "";
        }
        if (hint == null) {
            hint = "";
        }

        // The fire label is tested against the text only. Any match applies the mouse background;
        // no match leaves the current background unchanged.
        if (label.contains(getStringRes(R.string.dl_keylabel_leftkey)) ||
                label.contains(getStringRes(R.string.dl_keylabel_rightkey)) ||
                label.contains(getStringRes(R.string.dl_keylabel_middlekey)) ||

                hint.contains(getStringRes(R.string.dl_keylabel_leftkey)) ||
                hint.contains(getStringRes(R.string.dl_keylabel_rightkey)) ||
                hint.contains(getStringRes(R.string.dl_keylabel_middlekey)) ||
                label.contains(getStringRes(R.string.dl_keylabel_keyboard_fire))) {
            KeyboardBackgrounds.setBackgroundAsMouse(this);

        }

    }

    private Context context;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The hint must hold a number that fits in a byte, such as "1", "2" or "3". Scroll labels
        // are skipped; any other text makes Byte.valueOf throw NumberFormatException here.
        if (listener != null && getHint() != null) {
            String hint = getHint().toString().trim();
            boolean isScroll = hint.equals(getStringRes(R.string.dl_keylabel_scroll_up))
                    || hint.equals(getStringRes(R.string.dl_keylabel_scroll_down));
            // Only up, cancel and down are forwarded to the listener; move events reach super
            // alone.
            if (!isScroll && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
                listener.onMouseUp(Byte.valueOf(hint));
            }
            if (!isScroll && event.getAction() == MotionEvent.ACTION_DOWN) {
                listener.onMouseDown(Byte.valueOf(hint));
            }
        }
        // super keeps the view's own click and pressed-state handling and supplies the return
        // value for the whole gesture.
        return super.onTouchEvent(event);
    }

    public void setOnKeyViewListener(KeyViewListener listener) {
        this.listener = listener;
    }

    private KeyViewListener listener;
}
