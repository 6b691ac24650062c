package com.lornelia.gamestream.core.ui.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lornelia.base.db.SPController;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.ui.gamestream.GameStreamActivity;
import com.lornelia.host.StreamSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J37: on the first stream the floating-ball guide leads to the control panel, which then shows its
 * guide to the game keyboard.
 */
@RunWith(RobolectricTestRunner.class)
public class SuspensionBallGuideDialogTest {
    private final StreamSession session = new StreamSession();

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void firstRunGuidesLeadToThePanelAndTheGameKeyboard() throws Exception {
        GameStreamActivity activity = session.start();
        SuspensionBallGuideDialog ball = StreamSession.awaitDialog(SuspensionBallGuideDialog.class, d -> true);
        assertNotNull(ball);
        ball.findViewById(R.id.iv_guide_suspension_view).performClick();
        assertFalse(ball.isShowing());
        assertTrue(SPController.getInstance().getBooleanValue("key_guide_suspension_ball_view", false));

        assertNotNull(StreamSession.awaitDialog(ControlPanelVirtualKeyboardGuideDialog.class, d -> true));
        assertTrue(((ControlPanelDialog) activity.getFragmentManager().findFragmentByTag("ControlPanelDialog")).isShowing());
    }
}
