/*
 * Text view used as a momentary key on the virtual keyboard. On inflation, it maps arrow hints and
 * its label to a key code string stored in the hint, then picks a background from the label. Touch
 * down, and touch up or cancel, are each sent to the KeyViewListener with that hint parsed as an
 * integer, while the normal text view touch handling still runs. Any key that can be pressed while
 * a listener is set must end up with a numeric hint.
 */
package com.lornelia.gamestream.core.widget.virtualkeyboardview.keyview;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;

import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.KeyViewListener;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.drawable.KeyboardBackgrounds;

/**
 * 自定义键盘主view
 */

public class CustomCommonKeyView extends AppCompatTextView {

    /**
     * 按键监听
     */
    private KeyViewListener keyViewListener;

    /**
     * Kept for resource lookups in getStringById; it is set before initView runs.
     */
    private Context context;

    /**
     * XML inflation constructor: super() has already applied the text and hint from the layout, so
     * initView can read them.
     */
    public CustomCommonKeyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * 初始化view
     */
    private void initView() {
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);//居中
        // Being clickable makes the view keep the touch stream after ACTION_DOWN, so onTouchEvent
        // also receives the up or cancel that releases the key.
        setClickable(true);
        setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        // Arrow keys are found by the Chinese words for up, down, left and right in the hint, and
        // each is replaced by its key code string.
        if (context != null && getHint() != null) {
            String hint = getHint().toString().trim();
            if (hint.contains("向上")) {
                setHint(getStringById(R.integer.dl_keycode_arrow_up));
            } else if (hint.contains("向下")) {
                setHint(getStringById(R.integer.dl_keycode_arrow_down));
            } else if (hint.contains("向左")) {
                setHint(getStringById(R.integer.dl_keycode_arrow_left));
            } else if (hint.contains("向右")) {
                setHint(getStringById(R.integer.dl_keycode_arrow_right));
            }
        }

        // The label pass runs after the hint pass, so a matching label overwrites an arrow code.
        // Labels are trimmed and compared ignoring case, and the first match in the chain wins. A
        // label with no match keeps whatever hint it already had, which may not be numeric.
        if(context!=null && getText()!=null){
            String code = getText().toString().trim();
            if(code.equalsIgnoreCase(getStringById(R.string.dl_keylabel_0))){
                setHint(getStringById(R.integer.dl_keycode_0));
            }else if(code.equalsIgnoreCase(getStringById(R.string.dl_keylabel_1))){
                setHint(getStringById(R.integer.dl_keycode_1));
            }else if(code.equalsIgnoreCase(getStringById(R.string.dl_keylabel_2))){
                setHint(getStringById(R.integer.dl_keycode_2));
            }else if(code.equalsIgnoreCase(getStringById(R.string.dl_keylabel_3))){
                setHint(getStringById(R.integer.dl_keycode_3));
            }else if(code.equalsIgnoreCase(getStringById(R.string.dl_keylabel_4))){
                setHint(getStringById(R.integer.dl_keycode_4));
            }else if(code.equalsIgnoreCase(getStringById(R.string.dl_keylabel_5))){
                setHint(getStringById(R.integer.dl_keycode_5));
            }else if(code.equalsIgnoreCase(getStringById(R.string.dl_keylabel_6))){
                setHint(getStringById(R.integer.dl_keycode_6));
            }else if(code.equalsIgnoreCase(getStringById(R.string.dl_keylabel_7))){
                setHint(getStringById(R.integer.dl_keycode_7));
            }else if(code.equalsIgnoreCase(getStringById(R.string.dl_keylabel_8))){
                setHint(getStringById(R.integer.dl_keycode_8));
            }else if(code.equalsIgnoreCase(getStringById(R.string.dl_keylabel_9))){
                setHint(getStringById(R.integer.dl_keycode_9));
            }else if(code.equalsIgnoreCase(getStringById(R.string.dl_keylabel_f1))){
                setHint(getStringById(R.integer.dl_keycode_f1));
            }else if(code.equalsIgnoreCase(getStringById(R.string.dl_keylabel_f2))){
                setHint(getStringById(R.integer.dl_keycode_f2));
            }else if(code.equalsIgnoreCase(getStringById(R.string.dl_keylabel_f3))){
                setHint(getStringById(R.integer.dl_keycode_f3));
            }else if(code.equalsIgnoreCase(getStringById(R.string.dl_keylabel_f4))){
                setHint(getStringById(R.integer.dl_keycode_f4));
            }else if(code.equalsIgnoreCase(getStringById(R.string.dl_keylabel_f5))){
                setHint(getStringById(R.integer.dl_keycode_f5));
            }else if(code.equalsIgnoreCase(getStringById(R.string.dl_keylabel_f6))){
                setHint(getStringById(R.integer.dl_keycode_f6));
            }else if(code.equalsIgnoreCase(getStringById(R.string.dl_keylabel_f7))){
                setHint(getStringById(R.integer.dl_keycode_f7));
            }else if(code.equalsIgnoreCase(getStringById(R.string.dl_keylabel_f8))){
                setHint(getStringById(R.integer.dl_keycode_f8));
            }else if(code.equalsIgnoreCase(getStringById(R.string.dl_keylabel_f9))){
                setHint(getStringById(R.integer.dl_keycode_f9));
            }else if(code.equalsIgnoreCase(getStringById(R.string.dl_keylabel_f10))){
                setHint(getStringById(R.integer.dl_keycode_f10));
            }else if(code.equalsIgnoreCase(getStringById(R.string.dl_keylabel_f11))){
                setHint(getStringById(R.integer.dl_keycode_f11));
            }else if(code.equalsIgnoreCase(getStringById(R.string.dl_keylabel_f12))){
                setHint(getStringById(R.integer.dl_keycode_f12));
            }else if(code.equalsIgnoreCase(getStringById(R.string.dl_keylabel_a))){
                setHint(getStringById(R.integer.dl_keycode_a));
            }else if(code.equalsIgnoreCase(getStringById(R.string.dl_keylabel_b))){
                setHint(getStringById(R.integer.dl_keycode_b));
            }else if(code.equalsIgnoreCase(getStringById(R.string.dl_keylabel_c))){
                setHint(getStringById(R.integer.dl_keycode_c));
            }else if(code.equalsIgnoreCase(getStringById(R.string.dl_keylabel_d))){
                setHint(getStringById(R.integer.dl_keycode_d));
            }else if(code.equalsIgnoreCase(getStringById(R.string.dl_keylabel_e))){
                setHint(getStringById(R.integer.dl_keycode_e));
            }else if(code.equalsIgnoreCase(getStringById(R.string.dl_keylabel_f))){
                setHint(getStringById(R.integer.dl_keycode_f));
            }else if(code.equalsIgnoreCase(getStringById(R.string.dl_keylabel_g))){
                setHint(getStringById(R.integer.dl_keycode_g));
            }else if(code.equalsIgnoreCase(getStringById(R.string.dl_keylabel_h))){
                setHint(getStringById(R.integer.dl_keycode_h));
            }else if(code.equalsIgnoreCase(getStringById(R.string.dl_keylabel_i))){
                setHint(getStringById(R.integer.dl_keycode_i));
            }else if(code.equalsIgnoreCase(getStringById(R.string.dl_keylabel_j))){
                setHint(getStringById(R.integer.dl_keycode_j));
            }else if(code.equalsIgnoreCase(getStringById(R.string.dl_keylabel_k))){
                setHint(getStringById(R.integer.dl_keycode_k));
            }else if(code.equalsIgnoreCase(getStringById(R.string.dl_keylabel_l))){
                setHint(getStringById(R.integer.dl_keycode_l));
            }else if(code.equalsIgnoreCase(getStringById(R.string.dl_keylabel_m))){
                setHint(getStringById(R.integer.dl_keycode_m));
            }else if(code.equalsIgnoreCase(getStringById(R.string.dl_keylabel_n))){
                setHint(getStringById(R.integer.dl_keycode_n));
            }else if(code.equalsIgnoreCase(getStringById(R.string.dl_keylabel_o))){
                setHint(getStringById(R.integer.dl_keycode_o));
            }else if(code.equalsIgnoreCase(getStringById(R.string.dl_keylabel_p))){
                setHint(getStringById(R.integer.dl_keycode_p));
            }else if(code.equalsIgnoreCase(getStringById(R.string.dl_keylabel_q))){
                setHint(getStringById(R.integer.dl_keycode_q));
            }else if(code.equalsIgnoreCase(getStringById(R.string.dl_keylabel_a))){
                setHint(getStringById(R.integer.dl_keycode_a));
            }else if(code.equalsIgnoreCase(getStringById(R.string.dl_keylabel_r))){
                setHint(getStringById(R.integer.dl_keycode_r));
            }else if(code.equalsIgnoreCase(getStringById(R.string.dl_keylabel_s))){
                setHint(getStringById(R.integer.dl_keycode_s));
            }else if(code.equalsIgnoreCase(getStringById(R.string.dl_keylabel_t))){
                setHint(getStringById(R.integer.dl_keycode_t));
            }else if(code.equalsIgnoreCase(getStringById(R.string.dl_keylabel_u))){
                setHint(getStringById(R.integer.dl_keycode_u));
            }else if(code.equalsIgnoreCase(getStringById(R.string.dl_keylabel_v))){
                setHint(getStringById(R.integer.dl_keycode_v));
            }else if(code.equalsIgnoreCase(getStringById(R.string.dl_keylabel_w))){
                setHint(getStringById(R.integer.dl_keycode_w));
            }else if(code.equalsIgnoreCase(getStringById(R.string.dl_keylabel_x))){
                setHint(getStringById(R.integer.dl_keycode_x));
            }else if(code.equalsIgnoreCase(getStringById(R.string.dl_keylabel_y))){
                setHint(getStringById(R.integer.dl_keycode_y));
            }else if(code.equalsIgnoreCase(getStringById(R.string.dl_keylabel_z))){
                setHint(getStringById(R.integer.dl_keycode_z));
            }else if(code.contains(getStringById(R.string.dl_keylabel_blank_space))){
                setHint(getStringById(R.integer.dl_keycode_space));
            }else if(code.equalsIgnoreCase(getStringById(R.string.dl_keylabel_shift))){
                // Shift uses the literal 59, the same value CustomCheckKeyView writes for shift.
                setHint("59");
            }else if(code.equalsIgnoreCase(getStringById(R.string.dl_keylabel_ctrl))){
                setHint(getStringById(R.integer.dl_keycode_control_left));
            }else if(code.equalsIgnoreCase(getStringById(R.string.dl_keylabel_alt))){
                setHint(getStringById(R.integer.dl_keycode_alt));
            }else if(code.equalsIgnoreCase(getStringById(R.string.dl_keylabel_tab))){
                setHint(getStringById(R.integer.dl_keycode_tab));
            }else if(code.equalsIgnoreCase(getStringById(R.string.dl_keylabel_esc))){
                setHint(getStringById(R.integer.dl_keycode_escape));
            }
        }

        // The untrimmed text is passed here, while the code mapping above used trimmed text. A
        // label with spaces around it can therefore get a code yet miss the exact-match
        // backgrounds below.
        setBackground(getText().toString());
    }

    /**
     * 设置view背景
     *
     * @param text
     */
    public void setBackground(String text) {
        // Esc is checked first. Then shift, ctrl, alt and tab get the rectangle shape, labels
        // containing the space label get the space shape, and everything else gets the oval.
        if (text.equalsIgnoreCase(getStringById(R.string.dl_keylabel_esc))) {
            KeyboardBackgrounds.setBackgroundAsEsc(this);
        }else{
            if (text.equalsIgnoreCase(getStringById(R.string.dl_keylabel_shift)) ||
                    text.equalsIgnoreCase(getStringById(R.string.dl_keylabel_ctrl)) ||
                    text.equalsIgnoreCase(getStringById(R.string.dl_keylabel_alt)) ||
                    text.equalsIgnoreCase(getStringById(R.string.dl_keylabel_tab))) {
                KeyboardBackgrounds.setBackgroundAsRectangleShift(this);
            } else if (text.contains(getStringById(R.string.dl_keylabel_blank_space))) {
                KeyboardBackgrounds.setBackgroundAsRectangleSpace(this);
            } else if (!(text.contains("退出") || text.contains("编辑") || text.contains("切换"))) {
                KeyboardBackgrounds.setBackgroundAsKeyOval(this);
            }
        }

    }

    public void setOnKeyViewListener(KeyViewListener keyViewListener) {
        // Until this is set, touches are handled as a plain text view and no key is reported.
        this.keyViewListener = keyViewListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener or hint nothing is reported, but the event still goes on to the text
        // view handling below.
        if (keyViewListener != null && getHint() != null) {
            String hint = getHint().toString().trim();
            // Cancel counts as a release too, so the key is let go when the gesture is taken away,
            // not only when the finger lifts. Example: hint "59" sends onKeyUp(59). A hint that is
            // not a whole number throws NumberFormatException.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                keyViewListener.onKeyUp(Integer.valueOf(hint));
            }
            // getAction() is compared whole, so only the first finger's down matches; pointer-down
            // events from later fingers do not.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                keyViewListener.onKeyDown(Integer.valueOf(hint));
            }
        }
        // Returning super's result keeps pressed state and click handling. Because the view is
        // clickable, it returns true, so later events in the gesture keep arriving.
        return super.onTouchEvent(event);
    }

    /**
     * Depends on the context saved in the constructor.
     */
    private String getStringById(int code) {
        return context.getString(code);
    }
}
