/*
 * Each test builds a HintDialog on a fresh activity and records every which the listener receives.
 * It moves the countdown by advancing the main looper's clock with idleFor, then checks the
 * recorded answers and that the dialog has closed.
 */
package com.lornelia.cloud.wiget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The queue and connect prompts tell the answers apart by which: 2 confirm, 1 cancel, 3 when the
 * countdown ran out (the seat is lost); the dialog closes on each.
 */
@RunWith(RobolectricTestRunner.class)
public class HintDialogTest {

    /**
     * JUnit makes a new instance for each test method, so each test starts with an empty list.
     */
    private final List<Integer> answers = new ArrayList<>();

    private HintDialog dialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before the dialog is constructed, so the dialog is built under this theme.
        activity.setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat);
        HintDialog dialog = new HintDialog(activity);
        dialog.setOnHintClickListener(new HintDialog.OnHintClickListener() {
            @Override
            public void onClick(int which) {
                answers.add(which);
            }
        });
        return dialog;
    }

    @Test
    public void countdownRunningOutReportsTimeout() {
        HintDialog dialog = dialog();
        dialog.setCountdownEnabled(true);
        // Three seconds: nothing is reported after 2 s, and the timeout answer 3 is reported by 4
        // s.
        dialog.setCountdown(3);
        dialog.show();
        // idleFor moves the paused main looper's clock forward and runs every task that comes due
        // in that span.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals("[]", answers.toString());
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals("[3]", answers.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void answerStopsTheCountdown() {
        HintDialog dialog = dialog();
        dialog.setCountdownEnabled(true);
        // The countdown keeps its default length here.
        dialog.show();
        dialog.findViewById(com.lornelia.cloud.R.id.dialog_hint_confirm).performClick();
        // After confirm, 61 s pass with no timeout answer, so answering stopped the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(61, TimeUnit.SECONDS);
        assertEquals("[2]", answers.toString());
        assertFalse(dialog.isShowing());
    }
}
