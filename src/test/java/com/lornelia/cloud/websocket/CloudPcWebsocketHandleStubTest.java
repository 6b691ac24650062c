/*
 * Connects the app's websocket client to the backend's push server and sends messages for one user
 * while a ChangePwdActivity is open or paused. A restart-finish push must raise a HintDialog on
 * the open screen. A homeplay push must store its picture URL and be acknowledged with msgid m2. A
 * server-ready push that arrives while the screen is paused must post notification 1019 and then
 * show its dialog on resume. push wraps every message with msgid m2 and requires the push call to
 * return 1.
 */
package com.lornelia.cloud.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;

import com.lornelia.base.communication.websocket.WebSocketClientWrapper;
import com.lornelia.base.communication.websocket.WebSocketHelper;
import com.lornelia.cloud.app.changepwd.ChangePwdActivity;
import com.lornelia.cloud.util.SpUtil;
import com.lornelia.cloud.wiget.dialog.HintDialog;
import com.lornelia.host.StreamSession;
import com.lornelia.host.Views;
import com.lornelia.standin.Backend;
import com.lornelia.standin.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The push server's messages reach the open screen through the app's websocket handler; with no screen
 * open they become a notification and show when a screen comes back. Each one is acknowledged by its msgid.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudPcWebsocketHandleStubTest {
    private static final String USER = "13800000009";
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
    }

    @After
    public void tearDown() {
        // The wrapper is a single shared instance, so it is disconnected before the backend stops,
        // or the next test would inherit the connection.
        WebSocketClientWrapper.getInstance().disConnect();
        backend.stop();
    }

    @Test
    public void pushesReachTheOpenScreenOrWaitForIt() throws Exception {
        // setup() takes the screen to resumed, so the first pushes find it open.
        ActivityController<ChangePwdActivity> screen = Robolectric.buildActivity(ChangePwdActivity.class).setup();
        // as the login does
        WebSocketClientWrapper.getInstance().connect(WebSocketHelper.getWsUrl(USER, "1"));

        push("push_single_restart_finish", "{\"cid\":\"c1\",\"c_type\":\"1\",\"pcode\":\"dlflow\"}");
        HintDialog restart = StreamSession.awaitDialog(HintDialog.class, d -> true);
        assertNotNull(restart);
        assertTrue(Views.texts(restart.getWindow().getDecorView()).contains("云电脑已重新开机，是否立即连接？"));

        push("homeplay", "{\"pic_url\":\"http://wap.example/ad/mine.png\"}");
        // Both the stored URL and the acknowledgement must show within 5 s; the acknowledgement
        // carries the envelope's msgid, m2.
        assertTrue(StreamSession.await(() -> "http://wap.example/ad/mine.png".equals(SpUtil.get(screen.get(),
                "medal_picture_url", "")) && backend.push().received(USER).toString().contains("\"msgid\":\"m2\""), 5000));

        // Pausing takes the screen out of the foreground, so the next push posts a notification
        // instead of showing a dialog.
        screen.pause();
        // Its data also carries msgid m3, but push still puts m2 in the envelope.
        push("server_is_ready", "{\"msgid\":\"m3\",\"uname\":\"" + USER + "\",\"login_name\":\"u1\",\"productcode\":\"p1\"}");
        NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(StreamSession.await(() -> shadowOf(notices).getNotification(1019) != null, 5000));
        screen.resume();
        // On resume the waiting message is shown, so the latest dialog is the one it created.
        Dialog assist = ShadowDialog.getLatestDialog();
        assertTrue(assist.isShowing());
        assertTrue(Views.texts(assist.getWindow().getDecorView()).contains("排队成功，云电脑已开机，请尽快连接"));
    }

    /** A message as the push server sends it: its type, msgid m2 (medals and coupons read it there) and data. */
    private void push(String type, String data) {
        // The data is inserted as raw JSON, not quoted, so callers must pass a complete JSON
        // object.
        String json = "{\"type\":\"" + type + "\",\"msgid\":\"m2\",\"data\":" + data + "}";
        assertEquals(1, backend.push().push(USER, json));
    }
}
