/*
 * Robolectric tests that drive the feedback screen's controls against a backend started fresh for
 * each test and stopped after it. Helpers open the activity with a "from" extra, then poll the
 * main looper between short sleeps until background work shows its effect: the activity finishing,
 * or a toast appearing.
 */
package com.kf5.sdk.ticket.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.kf5.sdk.R;
import com.lornelia.standin.Backend;
import com.lornelia.standin.TestBackend;
import com.lornelia.standin.TicketDesk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The feedback screen against the help desk on the backend stand-in, reached through the JVM proxy as in a debug run. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void feedbackWithOneAttachmentCreatesTicket() throws Exception {
        // Granting storage permission lets the picture-choice flow go ahead without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The "from" extra selects the ticket kind, and "feedback_suggest" leads to the title
        // checked below.
        FeedBackActivity activity = open("feedback_suggest");
        ((EditText) activity.findViewById(R.id.kf5_feed_back_content_et)).setText("画面卡顿");
        ((EditText) activity.findViewById(R.id.kf5_feed_back_telephone_number_or_qq_et)).setText("13800000000");

        activity.findViewById(R.id.kf5_feed_back_choice_img).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((ViewGroup) ((ViewGroup) sheet.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        // A three-byte temp file stands in as the picked picture, and receiveResult hands its Uri
        // back as the picker's answer.
        File picture = File.createTempFile("screen", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{1, 2, 3});
        }
        ShadowActivity screen = shadowOf(activity);
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // One thumbnail in the image row shows the picture was accepted.
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.kf5_feed_back_image_layout)).getChildCount());

        activity.findViewById(R.id.kf5_submit).performClick();
        // The ticket is sent in the background, and the activity finishing marks success.
        waitUntilFinishing(activity);
        TicketDesk.Ticket ticket = backend.tickets.tickets().get(0);
        assertEquals("云电脑产品建议", ticket.title);
        // The stored content is the feedback text and the contact joined by a space.
        assertEquals("画面卡顿 13800000000", ticket.content);
        assertEquals(1, ticket.files.size());
        assertTrue(ticket.files.get(0).endsWith(picture.getName()));
        assertEquals(activity.getString(R.string.kf5_create_ticket_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFeedbackCannotBeSent() {
        FeedBackActivity activity = open(null);
        EditText content = activity.findViewById(R.id.kf5_feed_back_content_et);
        // Whitespace-only text counts as empty, so both submit controls are disabled.
        content.setText("   ");
        assertFalse(activity.findViewById(R.id.kf5_submit).isEnabled());
        assertFalse(activity.findViewById(R.id.kf5_right_text_view).isEnabled());
        content.setText("无法连接");
        assertTrue(activity.findViewById(R.id.kf5_submit).isEnabled());
        assertTrue(activity.findViewById(R.id.kf5_right_text_view).isEnabled());
    }

    /** The help desk out of reach: its error shows and the feedback stays to be sent again. */
    @Test
    public void unreachableHelpDeskShowsTheErrorAndStays() throws Exception {
        // Stopping the backend before opening the screen makes the send fail.
        backend.stop();
        FeedBackActivity activity = open("feedback_quesstion");
        ((EditText) activity.findViewById(R.id.kf5_feed_back_content_et)).setText("无法连接");

        activity.findViewById(R.id.kf5_right_text_view).performClick();
        // Polls for up to 100 rounds of about 50 ms each, roughly 5 s.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            idle();
        }
        assertTrue(ShadowToast.getLatestToast() != null);
        // The screen stays open so the feedback can be sent again.
        assertFalse(activity.isFinishing());
    }

    private static FeedBackActivity open(String from) {
        // setup() runs the activity through create, start and resume.
        return Robolectric.buildActivity(FeedBackActivity.class, new Intent().putExtra("from", from)).setup().get();
    }

    private static void waitUntilFinishing(Activity activity) throws InterruptedException {
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            idle();
        }
        assertTrue(activity.isFinishing());
    }

    private static void idle() throws InterruptedException {
        // The sleep gives background threads time to progress, and idle() then runs whatever they
        // posted to the main looper.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
