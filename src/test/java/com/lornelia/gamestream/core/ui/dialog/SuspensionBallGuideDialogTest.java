/*
 * Drives the stream screen's first-run guide chain through a StreamSession that starts the stream
 * activity and is stopped after each test. The first test starts with nothing stored and lets the
 * floating-ball guide appear. Tapping that guide must store its preference flag and open the
 * control panel with its virtual keyboard guide. The second test presets that flag, so it opens
 * the panel itself. It then taps through the screen keyboard, text keyboard and show-keyboard
 * guides until the Office keyboard guide appears.
 */
package com.lornelia.gamestream.core.ui.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lornelia.base.db.SPController;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.ui.gamestream.GameStreamActivity;
import com.lornelia.host.StreamSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * On the first stream the floating-ball guide leads to the control panel, which then shows its
 * guide to the game keyboard; its keyboard guides lead on to the Office keyboard.
 */
@RunWith(RobolectricTestRunner.class)
public class SuspensionBallGuideDialogTest {
    private final StreamSession session = new StreamSession();

    @After
    public void tearDown() {
        // Stopping in @After also runs when an assertion fails partway, so each test gets a
        // session of its own.
        session.stop();
    }

    @Test
    public void firstRunGuidesLeadToThePanelAndTheGameKeyboard() throws Exception {
        GameStreamActivity activity = session.start();
        // The predicate accepts any dialog of the class; the dialog's presence is all that matters
        // here.
        SuspensionBallGuideDialog ball = StreamSession.awaitDialog(SuspensionBallGuideDialog.class, d -> true);
        assertNotNull(ball);
        ball.findViewById(R.id.iv_guide_suspension_view).performClick();
        assertFalse(ball.isShowing());
        // The same preference key is set by hand in the second test to skip this step.
        assertTrue(SPController.getInstance().getBooleanValue("key_guide_suspension_ball_view", false));

        assertNotNull(StreamSession.awaitDialog(ControlPanelVirtualKeyboardGuideDialog.class, d -> true));
        assertTrue(((ControlPanelDialog) activity.getFragmentManager().findFragmentByTag("ControlPanelDialog")).isShowing());
    }

    @Test
    public void keyboardGuidesLeadOnToTheOfficeKeyboard() throws Exception {
        // This is set before start, so the floating-ball guide, which the first test shows stores
        // this flag, is already marked as seen.
        SPController.getInstance().setBooleanValue("key_guide_suspension_ball_view", true);
        session.start();
        assertTrue(session.awaitConnected());
        session.openControlPanel();
        // Each guide is advanced by clicking its own image view, which then leads to the next
        // guide dialog.
        StreamSession.awaitDialog(ControlPanelVirtualKeyboardGuideDialog.class, d -> true).findViewById(R.id.iv_guide_screen_keyboard).performClick();
        ControlPanelTextKeyboardGuideDialog textKeyboard = StreamSession.awaitDialog(ControlPanelTextKeyboardGuideDialog.class, d -> true);
        ShadowChoreographer.setPaused(true); // frames come as the clock goes on, as a screen draws them: the finger's animations take turns without end
        textKeyboard.findViewById(R.id.iv_guide_text_keyboard).performClick();
        ControlPanelShowTextKeyboardGuideDialog showKeyboard = StreamSession.awaitDialog(ControlPanelShowTextKeyboardGuideDialog.class, d -> true);
        // The tap is taken by the parent of the three-finger image, not by the image itself.
        View guide = (View) showKeyboard.findViewById(R.id.iv_three_fingers).getParent();
        assertTrue("taps count after the finger's first pass", StreamSession.await(guide::hasOnClickListeners, 5000));
        guide.performClick();
        // Finishing this guide stores its own flag before the Office keyboard guide follows.
        assertTrue(SPController.getInstance().getBooleanValue("key_guide_show_text_keyboard_view", false));
        assertNotNull(StreamSession.awaitDialog(OfficeKeyboardGuideDialog.class, d -> true));
    }
}
