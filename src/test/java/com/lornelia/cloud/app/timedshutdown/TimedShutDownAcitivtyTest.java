/*
 * Checks the timed shutdown screen, reached from settings, against the hang-up time the backend
 * stores for the member. The test taps the third of five rows, then opens the custom row twice
 * through pickCustom, first with 0 minutes and then with 25. backend.sessions.timeOff is read as a
 * pair of the selected row index and the custom minutes, and the on-screen tip and selection marks
 * must follow the pair.
 */
package com.lornelia.cloud.app.timedshutdown;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lornelia.cloud.R;
import com.lornelia.cloud.app.home.MemberHome;
import com.lornelia.cloud.app.setting.SettingActivity;
import com.lornelia.cloud.app.setting.SettingActivityTest;
import com.lornelia.gamestream.core.ui.selecthunguptime.SelectHungUpTimeActivityTest;
import com.lornelia.host.Member;
import com.lornelia.host.StreamSession;
import com.lornelia.host.SystemPart;
import com.lornelia.standin.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The settings screen's timed shutdown shows the member's hang-up time from the server and sets a preset,
 * then custom minutes; a custom 0 minutes keeps the preset.
 */
@RunWith(RobolectricTestRunner.class)
public class TimedShutDownAcitivtyTest extends MemberHome {

    @Test
    public void presetThenCustomMinutesReachTheServer() throws Exception {
        Backend backend = session.backend;
        SettingActivity settings = SettingActivityTest.openSettings(session);
        Member.tap(settings.findViewById(R.id.settingAct_regular_shutdown));
        final TimedShutDownAcitivty activity = (TimedShutDownAcitivty) session.start(SystemPart.awaitStarted(TimedShutDownAcitivty.class));
        final RecyclerView list = activity.findViewById(R.id.rv_timed_shutdown);
        // Five rows show once the member's time has loaded, and the custom row is the last one, at
        // index 4.
        assertTrue(StreamSession.await(() -> list.getChildCount() == 5, 5000));

        list.getChildAt(2).performClick();
        // Tapping row 2 sets the first element of the pair to 2.
        assertTrue(StreamSession.await(() -> backend.sessions.timeOff(PHONE)[0] == 2, 5000));

        pickCustom(activity, list, 0);
        // Custom 0 leaves the pair exactly as the preset set it, [2, 0], and it is read straight
        // away without polling.
        assertArrayEquals(new int[]{2, 0}, backend.sessions.timeOff(PHONE));

        pickCustom(activity, list, 25);
        // 25 minutes moves the selection to the custom row, index 4, and stores 25 with it.
        assertTrue(StreamSession.await(() -> backend.sessions.timeOff(PHONE)[0] == 4, 5000));
        assertArrayEquals(new int[]{4, 25}, backend.sessions.timeOff(PHONE));
        // The custom row's tip then shows the minutes, and the selection mark moves from row 2 to
        // row 4.
        assertTrue(StreamSession.await(() -> "(25分钟)".equals(((TextView) list.getChildAt(4)
                .findViewById(R.id.dl_hung_up_time_tip)).getText().toString()), 5000));
        assertEquals("the preset no longer selected", View.INVISIBLE, list.getChildAt(2).findViewById(R.id.dl_hung_up_time_selected).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(4).findViewById(R.id.dl_hung_up_time_selected).getVisibility());
    }

    private static void pickCustom(TimedShutDownAcitivty activity, RecyclerView list, int minutes) throws Exception {
        // Opens the custom-time picker; finishCustom from the hang-up time test enters the minutes
        // and closes it over this activity.
        Member.tap(list.getChildAt(4));
        SelectHungUpTimeActivityTest.finishCustom(activity, minutes);
    }
}
