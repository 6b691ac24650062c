/*
 * Shows an on-screen keyboard built from an XML layout and reports each key press and release to
 * one SingleKeyCallback instead of typing text. show() and hide() slide the view in and out; it is
 * enabled and focused only after the slide-in ends, and collapsed to zero height after the
 * slide-out ends. AppConfig.keyLabelMode picks one of two behaviours. In normal mode shift, ctrl
 * and alt latch: a first tap sends only a press and a second tap only a release. In label mode
 * only releases are sent, each with the key's label. Hardware d-pad, space and enter keys are
 * forwarded as well.
 */
package com.lornelia.base.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.config.AppConfig;

import java.util.List;

/**
 * The view is its own action listener, so the touch callbacks below and the hardware key overrides
 * both end in the same callback.
 */
public class CustomKeyboard extends KeyboardView implements KeyboardView.OnKeyboardActionListener {


    /**
     * press is true for key-down and false for key-up. label is non-empty only for releases sent
     * in label mode. showMode is the current holder's mode.
     */
    public interface SingleKeyCallback {
        void onKey(boolean press, String label, int keyCode, int showMode);

        void onHide();
    }

    // Resource id passed to Keyboard as its mode id
    private static final int KEYBOARD_MODE_ID = R.id.dl_keyboard_mode;

    private SingleKeyCallback callback;
    /**
     * Every constructor points currentHolder at baseHolder, and show() installs currentHolder's
     * keyboard.
     */
    private final KeyboardHolder baseHolder;
    private KeyboardHolder currentHolder;

    private Animation showAnimation;
    private Animation hideAnimation;

    /**
     * Taken once from the base keyboard, so toggleShift, getKeyLabel and the sticky setup in
     * show() all edit and read these same Key objects.
     */
    private List<Keyboard.Key> keys;
    /**
     * Set true in show() but cleared only when the hide animation ends, so it stays true while the
     * keyboard slides out.
     */
    private boolean visible;
    /**
     * Flipped on each press of code 113 (ctrl) or 57 (alt) in normal mode; these flags decide
     * whether a press or a release of that key is forwarded.
     */
    private boolean ctrlSticky;
    private boolean altSticky;

    public CustomKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The three constructors do the same setup, differing only in the super constructor they
        // call.
        baseHolder = new KeyboardHolder(new Keyboard(getContext(), R.xml.dl_keyboard,
                KEYBOARD_MODE_ID));
        currentHolder = baseHolder;

        keys = currentHolder.keyboard.getKeys();
        visible = false;
        ctrlSticky = false;
        altSticky = false;
        initialize();

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomKeyboard(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        baseHolder = new KeyboardHolder(new Keyboard(getContext(), R.xml.dl_keyboard,
                KEYBOARD_MODE_ID));
        currentHolder = baseHolder;

        keys = currentHolder.keyboard.getKeys();
        visible = false;
        ctrlSticky = false;
        altSticky = false;

        initialize();

    }

    public CustomKeyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        baseHolder = new KeyboardHolder(new Keyboard(getContext(), R.xml.dl_keyboard,
                KEYBOARD_MODE_ID));
        currentHolder = baseHolder;

        keys = currentHolder.keyboard.getKeys();
        visible = false;
        ctrlSticky = false;
        altSticky = false;

        initialize();

    }

    /**
     * Shared by every constructor. It wires the listener and loads both slide animations, whose
     * end listeners finish showing or hiding.
     */
    private void initialize() {
        setOnKeyboardActionListener(this);
        setPreviewEnabled(true);

        setHapticFeedbackEnabled(true);
        setSoundEffectsEnabled(true);

        // Starts disabled, so touches are ignored until the show animation has finished.
        setEnabled(false);

        this.showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.dl_anim_slide_in_bottom);
        this.showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Input and focus are switched on only after the slide-in ends, so keys can't be
                // hit while the view is still moving.
                setEnabled(true);

                setFocusable(true);
                setFocusableInTouchMode(true);

                requestFocus();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        this.hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.dl_anim_slide_out_bottom);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setEnabled(false);

                setFocusable(false);
                setFocusableInTouchMode(false);

                clearFocus();

                // Collapsing to zero height frees the layout space; show() sets WRAP_CONTENT back
                // before animating in.
                getLayoutParams().height = 0;
                requestLayout();

                // This is the only place visible becomes false, so isKeyboardVisible() reports
                // true for the whole slide-out.
                visible = false;

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void show() {
        // The running animation is cancelled before the height and flag are set below, so those
        // writes come after anything the cancel triggers.
        if(this.getAnimation() != null) {
            this.getAnimation().cancel();
        }

        // The keyboard is set only when it differs, so repeated show() calls don't replace the
        // keyboard already attached.
        if(getKeyboard() != currentHolder.keyboard) {
            setKeyboard(currentHolder.keyboard);
        }

        getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        requestLayout();

        visible = true;
        this.startAnimation(showAnimation);
        // Shift, ctrl and alt keys are matched by their label strings. They get sticky state only
        // outside label mode, where they latch.
        for (Keyboard.Key key: keys) {
            if(key != null && key.label != null) {
                if(key.label.equals(getResources().getString(R.string.dl_keylabel_shift))
                        || key.label.equals(getResources().getString(R.string.dl_keylabel_ctrl))
                        || key.label.equals(getResources().getString(R.string.dl_keylabel_alt))) {
                    key.sticky = !AppConfig.keyLabelMode;
                }
            }
        }

        // Key previews pop up only in normal mode.
        if(AppConfig.keyLabelMode)
            setPreviewEnabled(false);
        else
            setPreviewEnabled(true);
    }

    /**
     * Finds the label for a code by scanning keys, comparing only each key's first code. If
     * several keys match, the last one wins. With no match it returns "".
     */
    public String getKeyLabel(int primaryCode){
        // The shift key is reported as 59 (onPress and onRelease map -1 to it), so it gets the
        // shift label directly instead of a lookup.
        if(primaryCode == 59) {
            return getResources().getString(R.string.dl_keylabel_shift);
        }
        String label = "";
        for (Keyboard.Key key: keys) {
            // The backspace code returns the back label at once, whatever label its key carries.
            if(primaryCode == key.codes[0]) {
                if(primaryCode == getResources().getInteger(R.integer.dl_keycode_backspace))
                    return getResources().getString(R.string.dl_keylabel_back);
                // A matching key with a null label gives the string "null" through concatenation.
                label = "" + key.label;
            }
        }
        return label;
    }

    public void setSingleKeyCallback(SingleKeyCallback callback) {
        this.callback = callback;
    }

    public void hide() {
        if(this.getAnimation() != null) {
            this.getAnimation().cancel();
        }

        // onHide runs at once, before the slide-out starts, not when it ends.
        if(this.callback != null) {
            callback.onHide();
        }

        this.startAnimation(hideAnimation);
    }

    /**
     * Pairs a Keyboard with a mode value, which is passed to the callback as showMode.
     */
    private class KeyboardHolder {
        Keyboard keyboard;
        public int mode;

        public KeyboardHolder(Keyboard keyboard) {
            this.keyboard = keyboard;
        }
    }

    /**
     * Flips the shifted state and swaps every single-character label between its unshifted and
     * shifted forms. Calling it twice gives back the original labels.
     */
    private void toggleShift() {
        setShifted(!isShifted());
        for (Keyboard.Key key: this.keys) {
            if(key.label != null) {
                if(key.label.length() == 1) {
                    char ch = key.label.charAt(0);
                    // Lower and upper case ASCII letters are 32 apart, for example 'a' (97) - 32 =
                    // 65 = 'A'.
                    if(ch >= 'a' && ch <= 'z') {
                        key.label = String.valueOf((char)(ch - 32));
                    } else if (ch >= 'A' && ch <= 'Z') {
                        key.label = String.valueOf((char)(ch + 32));
                    }

                    // The switch tests the original ch, so letters match no case and keep the case
                    // swap made above.
                    switch (ch) {
                        case '1':
                            key.label = String.valueOf('!');
                            break;
                        case '2':
                            key.label = String.valueOf('@');
                            break;
                        case '3':
                            key.label = String.valueOf('#');
                            break;
                        case '4':
                            key.label = String.valueOf('$');
                            break;
                        case '5':
                            key.label = String.valueOf('%');
                            break;
                        case '6':
                            key.label = String.valueOf('^');
                            break;
                        case '7':
                            key.label = String.valueOf('&');
                            break;
                        case '8':
                            key.label = String.valueOf('*');
                            break;
                        case '9':
                            key.label = String.valueOf('(');
                            break;
                        case '0':
                            key.label = String.valueOf(')');
                            break;
                        case '-':
                            key.label = String.valueOf('_');
                            break;
                        // '+' and '=' map to each other, so a second toggle restores the first
                        // label.
                        case '+':
                            key.label = String.valueOf('=');
                            break;
                        case '\\':
                            key.label = String.valueOf('|');
                            break;
                        case ',':
                            key.label = String.valueOf('<');
                            break;
                        case '.':
                            key.label = String.valueOf('>');
                            break;
                        case '/':
                            key.label = String.valueOf('?');
                            break;
                        case ';':
                            key.label = String.valueOf(':');
                            break;
                        case '\'':
                            key.label = String.valueOf('"');
                            break;
                        case '[':
                            key.label = String.valueOf('{');
                            break;
                        case ']':
                            key.label = String.valueOf('}');
                            break;
                        case '`':
                            key.label = String.valueOf('~');
                            break;
                        case '!':
                            key.label = String.valueOf('1');
                            break;
                        case '@':
                            key.label = String.valueOf('2');
                            break;
                        case '#':
                            key.label = String.valueOf('3');
                            break;
                        case '$':
                            key.label = String.valueOf('4');
                            break;
                        case '%':
                            key.label = String.valueOf('5');
                            break;
                        case '^':
                            key.label = String.valueOf('6');
                            break;
                        case '&':
                            key.label = String.valueOf('7');
                            break;
                        case '*':
                            key.label = String.valueOf('8');
                            break;
                        case '(':
                            key.label = String.valueOf('9');
                            break;
                        case ')':
                            key.label = String.valueOf('0');
                            break;
                        case '_':
                            key.label = String.valueOf('-');
                            break;
                        case '=':
                            key.label = String.valueOf('+');
                            break;
                        case '|':
                            key.label = String.valueOf('\\');
                            break;
                        case '<':
                            key.label = String.valueOf(',');
                            break;
                        case '>':
                            key.label = String.valueOf('.');
                            break;
                        case '?':
                            key.label = String.valueOf('/');
                            break;
                        case ':':
                            key.label = String.valueOf(';');
                            break;
                        case '"':
                            key.label = String.valueOf('\'');
                            break;
                        case '{':
                            key.label = String.valueOf('[');
                            break;
                        case '}':
                            key.label = String.valueOf(']');
                            break;
                        case '~':
                            key.label = String.valueOf('`');
                            break;

                    }
                }
            }
        }
        // The labels were changed in place, so all keys must be redrawn for the new text to show.
        invalidateAllKeys();
    }

    public boolean isKeyboardVisible() {
        return visible;
    }

    /**
     * Height is the smaller of the offered size and the keyboard's height, e.g. 800 offered and
     * 600 needed gives 600. With no keyboard set, it measures zero height.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(getKeyboard()==null) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 0);
        } else {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                    Math.min(MeasureSpec.getSize(heightMeasureSpec), getKeyboard().getHeight()));
        }
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {

    }

    @Override
    public void onPress(int primaryCode) {
        // In label mode presses aren't forwarded at all; onRelease sends one event per key.
        if(!AppConfig.keyLabelMode) {
            if(primaryCode == 57)
            altSticky = !altSticky;

            if(primaryCode == 113)
            ctrlSticky = !ctrlSticky;

            if(callback != null) {
                // The framework's shift code -1 is reported to the callback as 59.
                if(primaryCode == -1) {
                    primaryCode = 59;
                }
                // Latch trace for ctrl: first tap, press sets ctrlSticky true and is forwarded,
                // then release is dropped. Second tap, press sets it false and is dropped, then
                // release is forwarded. Shift and alt follow the same pattern.
                if(isShifted() && primaryCode == 59) {
                    return;
                }
                if(!ctrlSticky && primaryCode == 113) {
                    return;
                }
                if(!altSticky && primaryCode == 57) {
                    return;
                } else {
                    callback.onKey(true, "", primaryCode, currentHolder.mode);
                }

            }
        }

    }

    @Override
    public void onRelease(int primaryCode) {
        // -1000 is the keyboard's own hide key code
        if(primaryCode == -1000) {
            hide();
        } else {
            // Of the three codes here, only the shift code does anything, and only outside label
            // mode.
            if(primaryCode == 56 || primaryCode == 29 || primaryCode==Keyboard.KEYCODE_SHIFT) {
                switch (primaryCode) {
                    case Keyboard.KEYCODE_SHIFT:
                        // Shift is toggled before the isShifted() check below. So the first
                        // release of shift sees the keyboard shifted and is dropped, and the
                        // second sees it unshifted and is forwarded.
                        if(!AppConfig.keyLabelMode)
                        toggleShift();
                        break;
                }
            }

            if(callback != null) {
                if(primaryCode == -1){
                    primaryCode = 59;
                }
                // Label mode forwards every release, with the label from getKeyLabel, and ignores
                // the latch flags.
                if(AppConfig.keyLabelMode){
                    callback.onKey(false, getKeyLabel(primaryCode), primaryCode, currentHolder.mode);
                }else {
                    // These checks mirror onPress, letting only the release that ends a latch
                    // reach the callback.
                    if (isShifted() && primaryCode == 59) {
                        return;
                    }
                    if (ctrlSticky && primaryCode == 113) {
                        return;
                    }
                    if (altSticky && primaryCode == 57) {
                        return;
                    } else {
                        callback.onKey(false, "", primaryCode, currentHolder.mode);
                    }
                }
            }
        }
    }

    @Override
    public void onText(CharSequence text) {

    }

    @Override
    public void swipeLeft() {

    }

    @Override
    public void swipeRight() {

    }

    @Override
    public void swipeDown() {

    }

    @Override
    public void swipeUp() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // hide() doesn't clear visible itself, so the check below sees the state from before this
        // key.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            hide();

            // A back press while shown is consumed. Otherwise the default handling gets it.
            if(visible)
                return true;
            else
                return super.onKeyDown(keyCode, event);
        } else {
            // These hardware keys are reported as presses using Android key codes and still go on
            // to the default handling.
            if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_DPAD_UP
                    || keyCode == KeyEvent.KEYCODE_SPACE
                    || keyCode == KeyEvent.KEYCODE_ENTER) {
                if(callback != null) {
                    callback.onKey(true, "", keyCode, currentHolder.mode);
                }
            }

            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The releases matching the presses forwarded in onKeyDown.
        if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_DPAD_UP
                ||keyCode == KeyEvent.KEYCODE_SPACE
                ||keyCode == KeyEvent.KEYCODE_ENTER) {

            if(callback != null) {
                callback.onKey(false, "", keyCode, currentHolder.mode);
            }
        }

        // Every key-up, forwarded or not, still reaches the default handling.
        return super.onKeyUp(keyCode, event);
    }
}
