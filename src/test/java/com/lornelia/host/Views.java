package com.lornelia.host;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What a user sees and touches on a screen under Robolectric: the shown texts of a view tree, a
 * tap on the shown view with a text, a finger's stroke.
 */
public class Views {

    /**
     * Shown TextViews, buttons and edit fields included, parents before their children.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        for (View shown : shown(view)) {
            if (shown instanceof TextView) {
                texts.add(((TextView) shown).getText().toString());
            }
        }
        return texts;
    }

    /** Waits until the view tree shows the text. */
    public static void awaitText(final View root, final String text) throws InterruptedException {
        if (!StreamSession.await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return texts(root).contains(text);
            }
        }, 5000)) {
            throw new AssertionError(text + " not among " + texts(root));
        }
    }

    /** Taps the innermost clickable shown view holding the text. */
    public static void click(View root, String text) {
        // The first match in tree order wins; from it the walk climbs to the nearest clickable
        // ancestor, passing over matches that have none.
        for (View shown : shown(root)) {
            if (shown instanceof TextView && text.equals(((TextView) shown).getText().toString())) {
                for (View view = shown; view != null; view = (View) view.getParent()) {
                    if (view.isClickable()) {
                        view.performClick();
                        return;
                    }
                }
            }
        }
        throw new AssertionError("nothing shows " + text + " among " + texts(root));
    }

    /** A finger put down on the view at the first point, moved through the others, lifted at the last. */
    public static void stroke(View view, float... xy) {
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            // xy holds x, y pairs, so its length must be even; a single pair gives only a down and
            // no up.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Events are 20 ms per array slot apart: three points go at 0, 40 and 80 ms.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, action, xy[i], xy[i + 1], 0));
        }
    }

    /** Touches the key with the given code the way a finger does. */
    public static void tapKey(KeyboardView keyboardView, int code) {
        for (Keyboard.Key key : keyboardView.getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                // Down then up on the key's centre: a key at x 10 with width 40 is touched at x
                // 30.
                stroke(keyboardView, key.x + key.width / 2f, key.y + key.height / 2f, key.x + key.width / 2f, key.y + key.height / 2f);
                return;
            }
        }
        throw new AssertionError("no key " + code);
    }

    private static List<View> shown(View view) {
        List<View> views = new ArrayList<>();
        // An INVISIBLE or GONE view hides its whole subtree, whatever its children's own
        // visibility.
        if (view.getVisibility() == View.VISIBLE) {
            views.add(view);
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    views.addAll(shown(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return views;
    }
}
