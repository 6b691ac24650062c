/*
 * Opens the hang-up time screen through its static launcher from a plain activity. The screen is
 * built from the captured intent, with a backend started for the test. The test checks the hang-up
 * time that the backend stores for user1 after each choice. The list shows five rows: row 0 is
 * labelled default, and row 4 is the custom entry, whose minutes come from a picker sheet. A
 * preset row stores {1, 0}, and choosing 0 custom minutes leaves {1, 0} in place. Choosing 25
 * stores {4, 25} and puts the 25-minute label on the custom row.
 */
package com.lornelia.gamestream.core.ui.selecthunguptime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.widget.NumberScrollPickerView;
import com.lornelia.host.StreamSession;
import com.lornelia.standin.Backend;
import com.lornelia.standin.TestBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The hang-up time screen, opened by its own launcher (nothing in the app opens it; the cloud
 * app's TimedShutDownAcitivty repeats it), sets the user's hang-up time on the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectHungUpTimeActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void presetAndCustomTimesAreSetAndZeroMinutesKeepsThePreset() throws Exception {
        backend = TestBackend.start();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The launcher only starts an activity from the caller. The intent it started is taken
        // back from the caller's shadow and used to build the real screen.
        SelectHungUpTimeActivity.launchForSelectHUTActvity(caller, "user1");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        final SelectHungUpTimeActivity activity = Robolectric.buildActivity(SelectHungUpTimeActivity.class, intent).setup().get();
        final RecyclerView list = activity.findViewById(R.id.rv_select_hung_up_time);
        // Five children and a closed loading dialog together show that the screen's first load has
        // finished.
        assertTrue(StreamSession.await(() -> list.getChildCount() == 5 && !activity.getLoadingDialog().isShowing(), 5000));
        assertEquals("默认", ((TextView) list.getChildAt(0).findViewById(R.id.dl_hung_up_time_tip)).getText().toString());

        // Row 1 is a preset. Clicking it sets the time, and the loading dialog then reports
        // success.
        list.getChildAt(1).performClick();
        assertTrue(StreamSession.await(() -> "设置成功".equals(activity.getLoadingDialog().getContentTv().getText().toString()), 5000));
        assertArrayEquals(new int[]{1, 0}, backend.sessions.timeOff("user1"));

        // A custom time of 0 minutes still gets the success text, yet the stored pair stays at the
        // preset's {1, 0}.
        pickCustom(activity, list, 0);
        assertTrue(StreamSession.await(() -> "设置成功".equals(activity.getLoadingDialog().getContentTv().getText().toString()), 5000));
        assertArrayEquals(new int[]{1, 0}, backend.sessions.timeOff("user1"));

        pickCustom(activity, list, 25);
        // For a real custom time, the custom row's tip showing the minutes is what is awaited, not
        // the success text.
        assertTrue(StreamSession.await(() -> "(25分钟)".equals(((TextView) list.getChildAt(4).findViewById(R.id.dl_hung_up_time_tip)).getText().toString()), 5000));
        assertArrayEquals(new int[]{4, 25}, backend.sessions.timeOff("user1"));
        // only the custom row shows as selected
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.dl_hung_up_time_selected).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(4).findViewById(R.id.dl_hung_up_time_selected).getVisibility());
    }

    private static void pickCustom(SelectHungUpTimeActivity activity, RecyclerView list, int minutes) throws Exception {
        // The success dialog left from the previous choice is closed before the custom row is
        // clicked.
        activity.getLoadingDialog().dismiss();
        list.getChildAt(4).performClick();
        finishCustom(activity, minutes);
    }

    /** Picks the minutes in the custom hang-up time sheet the screen shows, and finishes it. */
    public static void finishCustom(android.support.v4.app.FragmentActivity activity, int minutes) throws Exception {
        // Idling lets the sheet's fragment transaction commit, so findFragmentByTag can find it
        // under the "dialog" tag.
        StreamSession.idle();
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        NumberScrollPickerView picker = sheet.getDialog().findViewById(R.id.nspv_select_hung_up_time_dialog);
        ((NumberPicker) picker.getChildAt(1)).setValue(minutes);
        sheet.getDialog().findViewById(R.id.tv_select_hung_up_time_finish).performClick();
        // The condition is never true, so this always waits the full 600 after the finish click;
        // callers then await the result.
        StreamSession.await(() -> false, 600);
    }
}
