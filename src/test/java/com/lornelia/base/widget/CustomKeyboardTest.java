/*
 * Robolectric tests of the custom keyboard, one running end to end through a streaming session and
 * one driving a bare keyboard. The session test opens the keyboard with a three-finger tap, waits
 * for the keyboard to be visible and laid out, taps keys by code, and then reads the host's
 * received log.
 */
package com.lornelia.base.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.ui.gamestream.GameStreamActivity;
import com.lornelia.host.StreamSession;
import com.lornelia.host.Views;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs on a landscape 800×450 dp mdpi screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h450dp-land-mdpi")
public class CustomKeyboardTest {
    /**
     * The session is stopped only when it was started. The bare-keyboard test never starts it.
     */
    private final StreamSession session = new StreamSession();

    @After
    public void tearDown() {
        if (session.controller != null) {
            session.stop();
        }
    }

    /** A three-finger tap opens the text keyboard; Shift latches and A reaches the host shifted. */
    @Test
    public void shiftedKeyReachesTheHost() throws Exception {
        GameStreamActivity activity = session.start();
        // The host receiving "hello" is the sign that the stream is up.
        assertTrue(session.awaitReceived("hello", 10000));
        threeFingerTap(activity);
        final CustomKeyboard keyboard = activity.findViewById(R.id.dl_gamestream_custom_keyboard);
        // Waits up to 3 s for the keyboard to be visible and measured, since key taps need
        // laid-out keys.
        assertTrue(StreamSession.await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return keyboard.isKeyboardVisible() && keyboard.getHeight() > 0;
            }
        }, 3000));

        // The code -1 is Android's keyboard shift code, tapped first so that it latches for the
        // next key.
        Views.tapKey(keyboard, -1);
        Views.tapKey(keyboard, 29);

        // Waits for the A release, which comes last, and only then checks that both presses
        // arrived.
        assertTrue(session.received().toString(), session.awaitReceived("key 0x8041 up 1", 5000));
        assertTrue(session.received().contains("key 0x80a0 down 1"));
        assertTrue(session.received().contains("key 0x8041 down 1"));
    }

    /** Ctrl latches: its first tap sends only the press, the second only the release, with keys between. */
    @Test
    public void ctrlLatchesUntilTappedAgain() {
        final List<String> sent = new ArrayList<>();
        // Built with no activity and no attributes, so only the callback sees the keys.
        CustomKeyboard keyboard = new CustomKeyboard(RuntimeEnvironment.getApplication(), null);
        keyboard.setSingleKeyCallback(new CustomKeyboard.SingleKeyCallback() {
            @Override
            public void onKey(boolean press, String label, int keyCode, int showMode) {
                sent.add((press ? "down " : "up ") + keyCode);
            }

            @Override
            public void onHide() {
            }
        });
        // 113 is Android's left-Ctrl key code. Pressing and releasing it, then 31, then 113 again
        // checks that Ctrl's release is held back until the second tap.
        for (int code : new int[]{113, 31, 113}) {
            keyboard.onPress(code);
            keyboard.onRelease(code);
        }
        assertEquals("[down 113, down 31, up 31, up 113]", sent.toString());
    }

    static void threeFingerTap(GameStreamActivity activity) {
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[3];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[3];
        for (int i = 0; i < 3; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 100 + 50 * i;
            coords[i].y = 100;
        }
        // The pointer index sits above bit 8 of the action, so POINTER_DOWN | (2 << 8) is the
        // third finger going down.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << 8),
                MotionEvent.ACTION_POINTER_DOWN | (2 << 8), MotionEvent.ACTION_POINTER_UP | (2 << 8),
                MotionEvent.ACTION_POINTER_UP | (1 << 8), MotionEvent.ACTION_UP};
        // Pointer counts per event. A POINTER_UP still counts the lifting finger, which gives 3
        // and then 2.
        int[] counts = {1, 2, 3, 3, 2, 1};
        for (int i = 0; i < actions.length; i++) {
            // All six events share one time, so they form an instant tap. They go straight to the
            // activity's onTouchEvent rather than through view dispatch.
            activity.onTouchEvent(MotionEvent.obtain(now, now, actions[i], counts[i], props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }
}
