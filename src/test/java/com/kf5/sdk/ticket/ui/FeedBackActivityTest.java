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
import com.lornelia.gamestream.core.utils.GSLog;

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
import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The feedback screen against a local help desk, reached through the JVM proxy as in a debug run. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {
    private MockWebServer helpDesk;

    @Before
    public void setUp() throws Exception {
        helpDesk = new MockWebServer();
        helpDesk.start();
        GSLog.mIsDebug = true;
        System.setProperty("http.proxyHost", helpDesk.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(helpDesk.getPort()));
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        GSLog.mIsDebug = false;
        helpDesk.shutdown();
    }

    @Test
    public void feedbackWithOneAttachmentCreatesTicket() throws Exception {
        helpDesk.enqueue(new MockResponse().setBody("{\"tokens\":[\"t1\"]}"));
        helpDesk.enqueue(new MockResponse().setBody("{\"id\":1}"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FeedBackActivity activity = open("feedback_suggest");
        ((EditText) activity.findViewById(R.id.kf5_feed_back_content_et)).setText("画面卡顿");
        ((EditText) activity.findViewById(R.id.kf5_feed_back_telephone_number_or_qq_et)).setText("13800000000");

        activity.findViewById(R.id.kf5_feed_back_choice_img).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((ViewGroup) ((ViewGroup) sheet.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        File picture = File.createTempFile("screen", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{1, 2, 3});
        }
        ShadowActivity screen = shadowOf(activity);
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.kf5_feed_back_image_layout)).getChildCount());

        activity.findViewById(R.id.kf5_submit).performClick();
        RecordedRequest upload = helpDesk.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST http://kf5.example/api/attachments HTTP/1.1", upload.getRequestLine());
        assertTrue(upload.getBody().readUtf8().contains(picture.getName()));
        waitUntilFinishing(activity);
        RecordedRequest ticket = helpDesk.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST http://kf5.example/api/tickets HTTP/1.1", ticket.getRequestLine());
        String form = URLDecoder.decode(ticket.getBody().readUtf8(), "UTF-8");
        assertTrue(form, form.contains("title=云电脑产品建议"));
        assertTrue(form, form.contains("content=画面卡顿 13800000000"));
        assertTrue(form, form.contains("uploads=t1"));
        assertEquals(activity.getString(R.string.kf5_create_ticket_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFeedbackCannotBeSent() {
        FeedBackActivity activity = open(null);
        EditText content = activity.findViewById(R.id.kf5_feed_back_content_et);
        content.setText("   ");
        assertFalse(activity.findViewById(R.id.kf5_submit).isEnabled());
        assertFalse(activity.findViewById(R.id.kf5_right_text_view).isEnabled());
        content.setText("无法连接");
        assertTrue(activity.findViewById(R.id.kf5_submit).isEnabled());
        assertTrue(activity.findViewById(R.id.kf5_right_text_view).isEnabled());
    }

    @Test
    public void refusedTicketShowsTheHelpDesksMessageAndStays() throws Exception {
        helpDesk.enqueue(new MockResponse().setResponseCode(503).setBody("{\"message\":\"服务繁忙\"}"));
        FeedBackActivity activity = open("feedback_quesstion");
        ((EditText) activity.findViewById(R.id.kf5_feed_back_content_et)).setText("无法连接");

        activity.findViewById(R.id.kf5_right_text_view).performClick();
        helpDesk.takeRequest(5, TimeUnit.SECONDS);
        for (int i = 0; i < 100 && !"服务繁忙".equals(ShadowToast.getTextOfLatestToast()); i++) {
            idle();
        }
        assertEquals("服务繁忙", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    private static FeedBackActivity open(String from) {
        return Robolectric.buildActivity(FeedBackActivity.class, new Intent().putExtra("from", from)).setup().get();
    }

    private static void waitUntilFinishing(Activity activity) throws InterruptedException {
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            idle();
        }
        assertTrue(activity.isFinishing());
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
