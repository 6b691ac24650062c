package com.lornelia.gamestream.core.widget.virtualkeyboardview.keyboards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lornelia.base.db.SPController;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.ui.gamestream.GameStreamActivity;
import com.lornelia.host.StreamSession;
import com.lornelia.host.Views;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h450dp-land-mdpi")
public class KeyboardViewManagerTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own host and backend.
     */
    private final StreamSession session = new StreamSession();

    @After
    public void tearDown() {
        session.stop();
    }

    /**
     * The Apex keyboard, picked among the official keyboards, sends W, then W+D, as its rocker is pushed,
     * and releases W when the rocker is brought back to the centre before it is let go.
     */
    @Test
    public void rockerSendsDirectionKeys() throws Exception {
        GameStreamActivity activity = session.start();
        // The connection sends its hello line once the control connection is open, so the keyboard
        // is only touched on a connected stream.
        assertTrue(session.awaitReceived("hello", 10000));
        SPController.getInstance().setBooleanValue("key_guide_text_keyboard_view", true);
        SPController.getInstance().setBooleanValue("key_is_first_use_gkeyboard", false);

        activity.showMainKeyboardView();
        final View panel = activity.findViewById(R.id.dl_gamestream_virtual_keyboard_main);
        pick(panel, activity.getString(R.string.dl_keyboard_office_keyboard));
        pick(panel, activity.getString(R.string.dl_offical_keyboard_apex));
        Views.click(panel, activity.getString(R.string.dl_keyboard_use));
        Views.click(panel, activity.getString(R.string.dl_keyboard_know));
        StreamSession.idle();
        assertEquals(View.GONE, panel.getVisibility());

        View rocker = activity.findViewById(R.id.dl_virtual_apex_rockerview_direction);
        // A zero width would make c zero and collapse every stroke point onto the rocker's edge.
        assertTrue(rocker.isShown() && rocker.getWidth() > 0);
        // The strokes below pass c and 2c, so a rocker 200 pixels wide gives 100 and 200.
        float c = rocker.getWidth() / 2f;
        Views.stroke(rocker, c, 0, c * 2, 0, c * 2, 0);
        // D's release is the last line expected, so waiting for it means the whole stroke, release
        // included, has reached the host; on failure the message lists every received line.
        assertTrue(session.received().toString(), session.awaitReceived("key 0x8044 up", 5000));
        // Only key lines are compared, since the host also records the hello line.
        List<String> keys = new ArrayList<>();
        for (String line : session.received()) {
            if (line.startsWith("key ")) {
                keys.add(line);
            }
        }
        // The first key, W, is 0x8057 and the added D is 0x8044. W goes down twice, then D goes
        // down, and both come up on release; a keyDirection of 3 prints as down.
        assertEquals("[key 0x8057 down 0, key 0x8057 down 0, key 0x8044 down 0, key 0x8057 up 0, key 0x8044 up 0]",
                keys.toString());

        // pushed up, then brought back to the centre before letting go: W is released
        Views.stroke(rocker, c, 0, c, c, c, c);
        // The first stroke already released W once, so counting two releases tells this stroke's
        // release apart from the earlier one.
        assertTrue(session.received().toString(),
                StreamSession.await(() -> Collections.frequency(session.received(), "key 0x8057 up 0") == 2, 5000));
    }

    /** Waits for a row with the text in the panel's list, then taps it. */
    private static void pick(View panel, String text) throws InterruptedException {
        // Waiting for the row first means the tap cannot miss a row that has not been filled in
        // yet.
        Views.awaitText(panel, text);
        Views.click(panel, text);
        StreamSession.idle();
    }
}
