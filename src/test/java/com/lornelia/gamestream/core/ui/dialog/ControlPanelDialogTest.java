/*
 * Runs the stream screen's control panel against the host and backend that the StreamSession field
 * starts. Each panel action is checked by its visible dialog or toast and by what reached the
 * backend or the host. Most tests call connectAndOpenPanel, which starts the session, waits for it
 * to connect and opens the panel. The discount test orders these steps itself so that the offer is
 * registered before the connection is awaited. Dialogs appear asynchronously, so they are awaited
 * with a content check, and tearDown stops the session after every test.
 */
package com.lornelia.gamestream.core.ui.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.Image;
import android.net.Uri;
import android.widget.NumberPicker;
import android.widget.RadioButton;

import com.lornelia.base.db.SPController;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.io.sessionapp.QuitSessionAppRes;
import com.lornelia.gamestream.core.task.ScreenCutSaveTask;
import com.lornelia.gamestream.core.tools.ImageTools;
import com.lornelia.gamestream.core.ui.dialog.prompt.PromptDialog;
import com.lornelia.gamestream.core.ui.gamestream.GameStreamActivity;
import com.lornelia.gamestream.core.widget.NumberScrollPickerView;
import com.lornelia.host.StreamSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * The control panel's jobs, from the stream screen on the stand-in host and backend.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlPanelDialogTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own session and no state
     * carries over through this field.
     */
    private final StreamSession session = new StreamSession();

    @After
    public void tearDown() {
        session.stop();
    }

    /**
     * Order matters here: the panel opens only once the connection is up, and the test fails at
     * this point if the connection never comes.
     */
    private ControlPanelDialog connectAndOpenPanel() throws Exception {
        session.start();
        assertTrue(session.awaitConnected());
        return session.openControlPanel();
    }

    /** Quit: the backend's tip, then the quit; the session ends there and its use goes to the cloud app. */
    @Test
    public void quitSessionEndsTheBackendSessionAndBroadcastsItsUse() throws Exception {
        ControlPanelDialog panel = connectAndOpenPanel();
        // The activity is taken before the quit so that isFinishing can be checked on it
        // afterwards.
        GameStreamActivity activity = session.controller.get();
        panel.getDialog().findViewById(R.id.ll_exit_use).performClick();

        // Matched on the remaining-time tip, so a quit dialog without that tip does not count.
        QuitSessionDialog quit = StreamSession.awaitDialog(QuitSessionDialog.class, d -> d.getContentTv().getText().toString().startsWith("体验时长还剩"));
        assertNotNull(quit);
        quit.getConfirmBtn().performClick();
        assertTrue(StreamSession.await(activity::isFinishing, 5000));

        assertTrue(session.backendSession.ended());
        // The last broadcast sent must be the quit, addressed explicitly to the cloud app's
        // receiver and carrying the use data. A session quit at once has zero time and zero cost.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent quitBroadcast = sent.get(sent.size() - 1);
        assertEquals("com.lornelia.gamestream.KEY_GAMESTREAM_QUIT_SESSION", quitBroadcast.getAction());
        assertEquals("com.lornelia.cloud.receiver.AppBroadCastReceiver", quitBroadcast.getComponent().getClassName());
        QuitSessionAppRes.QuitSessionAppResponse use = quitBroadcast.getParcelableExtra("com.lornelia.gamestream.KEY_GAMESTREAM_QUIT_SESSION_USE_DATA");
        assertEquals("0分钟", use.getUseTime());
        assertEquals("0", use.getUseMoney());
    }

    /** Hang-up time: a custom time of 0 minutes is refused on the device; 20 minutes is set on the backend. */
    @Test
    public void hangUpTimeRefusesZeroMinutesAndSetsACustomTime() throws Exception {
        ControlPanelDialog panel = connectAndOpenPanel();
        panel.getDialog().findViewById(R.id.ll_hung_up).performClick();
        // The dialog is found by its tag on the activity's framework fragment manager, and the
        // array lets the polling lambda hand it back. It counts as ready once its 15 option is
        // checked.
        final HungUpTimeDialog[] hangUp = new HungUpTimeDialog[1];
        assertTrue(StreamSession.await(() -> {
            hangUp[0] = (HungUpTimeDialog) session.controller.get().getFragmentManager().findFragmentByTag("hungUpTimeDialog");
            return hangUp[0] != null && hangUp[0].getDialog() != null
                    && ((RadioButton) hangUp[0].getDialog().findViewById(R.id.rbtn_second_15)).isChecked();
        }, 5000));
        android.app.Dialog dialog = hangUp[0].getDialog();
        // Choosing custom and confirming while the picker still holds 0 gives the zero-time toast
        // and leaves the same dialog for the next try.
        dialog.findViewById(R.id.rbtn_second_custom).performClick();
        dialog.findViewById(R.id.tv_action_ok).performClick();
        StreamSession.idle();
        assertEquals(dialog.getContext().getString(R.string.dl_tip_time_zore), StreamSession.latestToast());

        NumberScrollPickerView picker = dialog.findViewById(R.id.nspv_hung_up_time);
        ((NumberPicker) picker.getChildAt(1)).setValue(20);
        dialog.findViewById(R.id.tv_action_ok).performClick();
        assertTrue(StreamSession.await(() -> "挂机时间已设置为20分钟".equals(StreamSession.latestToast()), 5000));
        assertFalse(hangUp[0].isShowing());
        // The pair the backend recorded for user1 must be 4 followed by the 20 minutes chosen.
        assertArrayEquals(new int[]{4, 20}, session.backend.sessions.timeOff("user1"));
    }

    /** Quality: the chosen grade's bitrate goes to the host as command 3, in bits per second. */
    @Test
    public void qualityChoiceSendsItsBitrateToTheHost() throws Exception {
        ControlPanelDialog panel = connectAndOpenPanel();
        panel.getDialog().findViewById(R.id.ll_quality).performClick();
        StreamSession.idle();
        // The quality choices appear in a popup window, reached through the latest popup on the
        // application's shadow.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rbtn_high_quality).performClick();
        // The host must receive command 3 with 6000000, the high grade's bitrate. If it does not,
        // the failure message lists what the host did receive.
        assertTrue(session.received().toString(), session.awaitReceived("command 3 6000000 ", 5000));
    }

    /** Restart: confirming asks the backend to restart the cloud PC; its answer shows, OK leaves the stream. */
    @Test
    public void restartAsksTheBackendAndShowsItsAnswer() throws Exception {
        ControlPanelDialog panel = connectAndOpenPanel();
        panel.getDialog().findViewById(R.id.ll_restart).performClick();
        RestartSessionDialog restart = StreamSession.awaitDialog(RestartSessionDialog.class, d -> true);
        assertEquals(restart.getContext().getString(R.string.dl_tip_reset_could_pc), restart.getContentTv().getText().toString());
        restart.getConfirmBtn().performClick();

        // The same dialog turns into a success prompt showing the backend's answer; the wait
        // matches on its prompt type.
        assertNotNull(StreamSession.awaitDialog(RestartSessionDialog.class, d -> d.getPromptType() == PromptDialog.SUCCESS_TYPE));
        assertEquals("云电脑正在重启，请稍后重新连接", restart.getContentTv().getText().toString());
        // Exactly one restart request reached the backend.
        assertEquals(1, session.backendSession.restarts());
        restart.getConfirmBtn().performClick();
        assertTrue(session.controller.get().isFinishing());
    }

    /** Mouse mode: the switch asks the host for relative (3D) mode; the host's answer sets the mode the panel shows. */
    @Test
    public void mouseModeSwitchFollowsTheHostsAnswer() throws Exception {
        // mouseCaptured is static, so it is reset first; otherwise an earlier test could leave it
        // true and the final await would pass without the host's answer.
        GameStreamActivity.mouseCaptured = false;
        ControlPanelDialog panel = connectAndOpenPanel();
        panel.getDialog().findViewById(R.id.ll_2d_3d_mode_switch).performClick();
        SwitchMouseModeDialog mode = StreamSession.awaitDialog(SwitchMouseModeDialog.class, d -> true);
        assertEquals(mode.getContext().getString(R.string.dl_switch_to_3d_mouse_mode), mode.getContentTv().getText().toString());
        mode.getConfirmBtn().performClick();
        // The flag is awaited separately from the command because it turns true only after the
        // host replies.
        assertTrue(session.awaitReceived("command 11 3 ", 5000));
        assertTrue(StreamSession.await(() -> GameStreamActivity.mouseCaptured, 5000));
    }

    /** Discount period: switching into the slot is paid; with no cloud beans the answer (101) offers a recharge. */
    @Test
    public void unpaidDiscountPeriodOffersARecharge() throws Exception {
        session.start();
        // The offer for client c1 is registered between starting the session and waiting for its
        // connection.
        session.backend.sessions.offerDiscount("c1", "1", "优惠时段已开始，是否切换？");
        assertTrue(session.awaitConnected());
        ControlPanelDialog panel = session.openControlPanel();
        // The tip icon becomes enabled asynchronously, so it is polled before it is clicked.
        assertTrue(StreamSession.await(() -> panel.getDialog().findViewById(R.id.iv_discount_peroid_tip).isEnabled(), 5000));
        panel.getDialog().findViewById(R.id.iv_discount_peroid_tip).performClick();
        DiscountPeriodDialog discount = StreamSession.awaitDialog(DiscountPeriodDialog.class, d -> true);
        assertEquals("优惠时段已开始，是否切换？", discount.getContentTv().getText().toString());
        discount.getConfirmBtn().performClick();

        // With no credit added, the same dialog turns into the recharge prompt. Its confirm must
        // make the recharge action the last broadcast sent.
        assertNotNull(StreamSession.awaitDialog(DiscountPeriodDialog.class, d -> "云豆余额不足，请先充值".equals(d.getContentTv().getText().toString())));
        discount.getConfirmBtn().performClick();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("AppReceiver_Action_ReCharge", sent.get(sent.size() - 1).getAction());
    }

    /** The panel keyboard guide shown over the panel goes away when the panel is dismissed. */
    @Test
    public void panelKeyboardGuideGoesWithThePanel() throws Exception {
        // Both preference flags are set before the panel opens; with them set, the keyboard guide
        // shows over the panel.
        SPController.getInstance().setBooleanValue("key_guide_suspension_ball_view", true);
        SPController.getInstance().setBooleanValue("key_is_zswk", true);
        ControlPanelDialog panel = connectAndOpenPanel();
        PanelKeyboardGuideDialog guide = StreamSession.awaitDialog(PanelKeyboardGuideDialog.class, d -> true);
        assertNotNull(guide);
        // Dismissing the panel and then running the looper must close the guide along with it.
        panel.dismiss();
        StreamSession.idle();
        assertFalse(guide.isShowing());
    }

    /** Screenshot: a 2x2 frame captured from the stream, with padded rows, is cut to its size and saved as a picture. */
    @Test
    public void screenshotSavesTheFrameCutToItsSize() throws Exception {
        final boolean[] closed = new boolean[1];
        // A 2x2 RGBA frame whose 12-byte rows hold 8 bytes of pixels (2 pixels × 4 bytes) plus 4
        // bytes of padding; the 24-byte buffer is 2 such rows. Width, height and planes throw once
        // the frame is closed.
        Image frame = new Image() {
            private int open(int value) {
                if (closed[0]) {
                    throw new IllegalStateException("Image is already closed");
                }
                return value;
            }

            public int getFormat() { return PixelFormat.RGBA_8888; }
            public int getWidth() { return open(2); }
            public int getHeight() { return open(2); }
            public long getTimestamp() { return 0; }
            public int getTransform() { return 0; }
            public int getScalingMode() { return 0; }
            public void close() { closed[0] = true; }

            public Plane[] getPlanes() {
                open(0);
                return new Plane[]{new Plane() {
                    public int getRowStride() { return 12; }
                    public int getPixelStride() { return 4; }
                    public ByteBuffer getBuffer() { return ByteBuffer.allocate(24); }
                }};
            }
        };
        // Holds the path and the bitmap handed back through the save callback.
        final Object[] saved = new Object[2];
        session.start();
        assertTrue(session.awaitConnected());
        ImageTools.saveScreenCut(session.controller.get(), frame, new ScreenCutSaveTask.ScreenCutCallback() {
            public void onSavePic(boolean success, String path, Uri uri, Bitmap bitmap) {
                saved[0] = path;
                saved[1] = bitmap;
            }

            public void onStartSave() {
            }
        });
        // A padded row covers 12 / 4 = 3 pixels, so a width of 2 shows the padding was cut. The
        // file must exist at the reported path, and the frame must have been closed after reading.
        assertTrue(StreamSession.await(() -> saved[1] != null, 5000));
        assertEquals(2, ((Bitmap) saved[1]).getWidth());
        assertTrue(new File((String) saved[0]).isFile());
        assertTrue(closed[0]);
    }
}
