/*
 * Runs the stream activity against a host and backend held by a StreamSession, and checks what the
 * host receives and what the screen shows. Each test starts the session and waits on a condition
 * with StreamSession.await, given a timeout. It then drives touch or key input, or has the host or
 * backend send a notice, and waits for the matching view or dialog. Host traffic is read from
 * session.received() as text lines such as "mouse down 1 -1.0 -1.0". tearDown disconnects the
 * websocket wrapper's shared instance before stopping the session, because one test connects it
 * and the instance is not owned by the activity.
 */
package com.lornelia.gamestream.core.ui.gamestream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lornelia.base.communication.websocket.WebSocketClientWrapper;
import com.lornelia.base.communication.websocket.WebSocketHelper;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.ui.dialog.RechargeReminderDialog;
import com.lornelia.gamestream.core.ui.dialog.RemindConsumptionDialog;
import com.lornelia.gamestream.core.ui.dialog.StopUsingDialog;
import com.lornelia.gamestream.core.ui.dialog.prompt.PromptDialog;
import com.lornelia.host.StreamSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GameStreamActivityTest {
    private final StreamSession session = new StreamSession();

    @After
    public void tearDown() {
        // One test connects this process-wide instance as the login does; the disconnect happens
        // before stopping the session, so the connection does not outlast the test.
        WebSocketClientWrapper.getInstance().disConnect();
        session.stop();
    }

    /** The stream screen connects to the host, and a tap and Ctrl+A reach it as mouse and key events. */
    @Test
    public void connectsAndSendsTouchAndKeysToTheHost() throws Exception {
        final GameStreamActivity activity = session.start();
        final View loading = activity.findViewById(R.id.dl_gamestream_loading);
        // Connected means two things at once: the host has received at least one line and the
        // loading overlay is gone. Either alone is not enough.
        assertTrue("connected", StreamSession.await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return session.received().size() > 0 && loading.getVisibility() == View.GONE;
            }
        }, 10000));

        // a moment later the user taps the screen and presses Ctrl+A
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One timestamp serves as the down time of every event; the touch up is stamped 50 later
        // than the down, making a short tap at the same point.
        long now = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        activity.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        // Both key events carry the Ctrl meta state, as a device reports it while left Ctrl is
        // held.
        KeyEvent ctrl = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CTRL_LEFT, 0, KeyEvent.META_CTRL_ON | KeyEvent.META_CTRL_LEFT_ON);
        KeyEvent a = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0, KeyEvent.META_CTRL_ON | KeyEvent.META_CTRL_LEFT_ON);
        activity.onKeyDown(ctrl.getKeyCode(), ctrl);
        activity.onKeyDown(a.getKeyCode(), a);
        // Only A is released, and Ctrl stays down. The up event is made from A's down with
        // changeAction, so its key code and meta state match.
        activity.onKeyUp(a.getKeyCode(), KeyEvent.changeAction(a, KeyEvent.ACTION_UP));

        // A's up is the last line expected, so it is awaited first and the earlier lines are then
        // checked directly. The received list is the failure message, so a mismatch shows what did
        // arrive.
        assertTrue(session.received().toString(), session.awaitReceived("key 0x8041 up 2", 5000));
        // The tap is expected to reach the host with -1.0 for both coordinates, not the 100,100
        // touch point.
        assertTrue(session.received().toString(), session.received().contains("mouse down 1 -1.0 -1.0"));
        assertTrue(session.received().contains("mouse up 1 -1.0 -1.0"));
        assertTrue(session.received().contains("key 0x80a2 down 2"));
        assertTrue(session.received().contains("key 0x8041 down 2"));
    }

    /** A host that can't be reached ends in the connection error dialog, not a stream. */
    @Test
    public void unreachableHostShowsTheConnectionError() throws Exception {
        // start(false) begins a session whose host can't be reached. The wait is longer than the
        // other tests' waits, leaving time for the connection attempt to fail before the dialog
        // appears.
        final GameStreamActivity activity = session.start(false);
        assertTrue(StreamSession.await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The latest dialog must be a PromptDialog and also still showing; an earlier,
                // dismissed prompt would not count.
                return ShadowDialog.getLatestDialog() instanceof PromptDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        }, 15000));
        PromptDialog dialog = (PromptDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dl_conn_cannot_connect_to_server), dialog.getContentTv().getText().toString());
        dialog.getConfirmBtn().performClick();
        // Confirming the error closes the screen instead of retrying.
        assertTrue(activity.isFinishing());
    }

    /** Ctrl+Shift+Z toggles capture on the device; the host never sees the Z. */
    @Test
    public void captureHotkeyIsNotSentToTheHost() throws Exception {
        final GameStreamActivity activity = session.start();
        assertTrue(session.awaitReceived("hello", 10000));
        long now = SystemClock.uptimeMillis();
        // Every event, including the first Ctrl down, carries both Ctrl and Shift in its meta
        // state.
        int meta = KeyEvent.META_CTRL_ON | KeyEvent.META_SHIFT_ON;
        // Ctrl, Shift and Z are pressed in that order, each as a key down with the full modifier
        // state.
        for (int code : new int[]{KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_Z}) {
            KeyEvent down = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0, meta);
            activity.onKeyDown(code, down);
        }
        KeyEvent zUp = new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_Z, 0, meta);
        // Only Z is released. Neither Z's down nor this up may reach the host.
        activity.onKeyUp(KeyEvent.KEYCODE_Z, zUp);
        // This line shows that the modifier keys got through to the host. The pause that follows
        // gives any Z line time to arrive before the check.
        assertTrue(session.awaitReceived("key 0x80a0 down 3", 5000));
        // A condition that is never true turns await into a plain wait for its whole timeout, here
        // 300. The false it returns is ignored.
        StreamSession.await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return false;
            }
        }, 300);
        // Any line with Z's key prefix, whether down or up, fails the test.
        for (String line : session.received()) {
            assertFalse(line, line.startsWith("key 0x805a"));
        }
    }

    /** The host's countdown notice shows how many minutes are left. */
    @Test
    public void countdownNoticeShowsTheMinutesLeft() throws Exception {
        final GameStreamActivity activity = session.start();
        assertTrue(session.awaitConnected());
        // The host notice "message 1 150" is expected to show as the two-minutes-left text checked
        // below.
        session.host.notice("message 1 150");
        final TextView notify = activity.findViewById(R.id.dl_gamestream_notify);
        assertTrue(StreamSession.await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // isShown needs the notify view and all its ancestors to be visible, not only its
                // text to be set.
                return notify.isShown() && "2分钟后将停止使用".equals(notify.getText().toString());
            }
        }, 5000));
    }

    /** The host's consumption reminder: billing by volume is refused with no cloud beans and taken once credited. */
    @Test
    public void consumptionByVolumeNeedsCloudBeans() throws Exception {
        session.start();
        assertTrue(session.awaitConnected());
        // "message 3 0" opens the consumption reminder. With no beans credited, confirming it
        // brings a second reminder with the not-enough-beans text.
        session.host.notice("message 3 0");
        RemindConsumptionDialog remind = StreamSession.awaitDialog(RemindConsumptionDialog.class, d -> true);
        remind.getConfirmBtn().performClick();
        assertNotNull(StreamSession.awaitDialog(RemindConsumptionDialog.class, d -> "云豆余额不足，请先充值".equals(d.getContentTv().getText().toString())));
        // Confirming the refusal closes it before the second round starts.
        remind.getConfirmBtn().performClick();

        // Credits 100 beans to user1 on the backend, then the same notice is sent again.
        session.backend.sessions.credit("user1", 100);
        session.host.notice("message 3 0");
        // Picking the reminder by its warning type keeps the refusal dialog from the first round
        // from matching.
        remind = StreamSession.awaitDialog(RemindConsumptionDialog.class, d -> d.getPromptType() == PromptDialog.WARNING_TYPE);
        remind.getConfirmBtn().performClick();
        // With beans available, confirming is expected to switch the session to billing by volume.
        assertNotNull(StreamSession.awaitDialog(RemindConsumptionDialog.class, d -> "已转为按量计费".equals(d.getContentTv().getText().toString())));
    }

    /** A countdown under a minute, then the host ending the session: the stop-using dialog, whose OK leaves. */
    @Test
    public void sessionEndingAfterTheLastMinuteShowsStopUsing() throws Exception {
        final GameStreamActivity activity = session.start();
        assertTrue(session.awaitConnected());
        // "message 1 45" is the under-a-minute countdown. The wait for timeLimitReached is not
        // asserted; it only makes sure the flag has its chance to be set before the end notice.
        session.host.notice("message 1 45");
        StreamSession.await(() -> GameStreamFlags.timeLimitReached, 2000);
        // The host then ends the session with code 503, which is expected to bring the stop-using
        // dialog.
        session.host.notice("end 503");
        StopUsingDialog stop = StreamSession.awaitDialog(StopUsingDialog.class, d -> true);
        assertEquals(activity.getString(R.string.dl_tip_stop_using), stop.getContentTv().getText().toString());
        stop.getConfirmBtn().performClick();
        assertTrue(activity.isFinishing());
    }

    /** The cloud app's websocket hands the stream its marquee messages as a local broadcast. */
    @Test
    public void marqueeBroadcastScrollsTheMessages() throws Exception {
        GameStreamActivity activity = session.start();
        // The action and extra names must match what the activity listens for. The payload is JSON
        // with a status and a marquee_info array, and the view must start with the array's first
        // message.
        Intent marquee = new Intent("com.lornelia.gamestream.KEY_GAMESTREAM_IM_BROADCAST_ACTION")
                .putExtra("com.lornelia.gamestream.KEY_GAMESTREAM_IM_BROADCAST_VALUE",
                        "{\"status\":10000,\"data\":{\"marquee_info\":[\"今晚22点维护\",\"新用户送时长\"]}}");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(marquee);
        // LocalBroadcastManager delivers sendBroadcast on the main looper, so the looper is idled
        // before the view is read.
        StreamSession.idle();
        TextView view = activity.findViewById(R.id.dl_gamestream_marquee);
        assertTrue(view.isShown());
        assertTrue(view.getText().toString().startsWith("今晚22点维护"));
    }

    /** The cloud app's websocket hands the stream its session's notices: time gone in the notice bar, change of pay and low balance in their dialogs. */
    @Test
    public void sessionNoticesFromTheWebsocketShow() throws Exception {
        GameStreamActivity activity = session.start();
        WebSocketClientWrapper.getInstance().connect(WebSocketHelper.getWsUrl("user1", "1")); // as the login does
        // The charge notice for cid c2, another session, is pushed until push returns 1, so the
        // connection is ready before the notices that count. The same notice is later expected not
        // to have opened a recharge dialog.
        assertTrue(StreamSession.await(() -> notice("notify_user_charge", "c2", "另一台云电脑余额不足") == 1, 5000));
        notice("push_time_msg", "c1", "时长已用完");
        TextView notify = activity.findViewById(R.id.dl_gamestream_notify);
        assertTrue(StreamSession.await(() -> notify.isShown() && "时长已用完".equals(notify.getText().toString()), 5000));
        // The c2 charge notice pushed while waiting belongs to another session, so no recharge
        // reminder may be on top.
        assertFalse("another session's notice", ShadowDialog.getLatestDialog() instanceof RechargeReminderDialog);

        // Notices for c1, the stream's own session, open dialogs. The delay notice shows in a
        // consumption reminder and the charge notice in a recharge reminder.
        notice("notify_user_delay", "c1", "已转为延期模式");
        assertNotNull(StreamSession.awaitDialog(RemindConsumptionDialog.class, d -> "已转为延期模式".equals(d.getContentTv().getText().toString())));
        notice("notify_user_charge", "c1", "余额不足，请充值");
        assertNotNull(StreamSession.awaitDialog(RechargeReminderDialog.class, d -> "余额不足，请充值".equals(d.getContentTv().getText().toString())));
    }

    /** A notice as the push server sends it to the stream's user. */
    private int notice(String type, String cid, String msg) {
        // The JSON is built by concatenation with no escaping, so type, cid and msg must not hold
        // quotes or backslashes. Every notice reuses msgid m1. The result of push is returned
        // because the websocket test waits for it to reach 1.
        return session.backend.push().push("user1", "{\"type\":\"" + type + "\",\"data\":{\"msgid\":\"m1\",\"cid\":\"" + cid + "\",\"msg\":\"" + msg + "\"}}");
    }
}
