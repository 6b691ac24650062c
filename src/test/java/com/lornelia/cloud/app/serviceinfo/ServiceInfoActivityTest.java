/*
 * Drives the cloud PC service screen end to end under Robolectric. Each test logs a member in
 * through a fresh AppSession, opens ServiceInfoActivity for a product code, taps its buttons, and
 * checks the dialogs, toasts, started activities and backend records that follow. The open helper
 * waits until the product text has loaded and no dialog is showing, so that taps land on a settled
 * screen. Backend state such as credit and taken products is set before the screen opens, because
 * the connect reads it. Teardown closes any stream screen a test opened before it stops the
 * session.
 */
package com.lornelia.cloud.app.serviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.lornelia.cloud.R;
import com.lornelia.cloud.app.ququeassist.QueueAssistActivity;
import com.lornelia.cloud.bean.Connect;
import com.lornelia.cloud.core.dialog.QueueDialog;
import com.lornelia.cloud.wiget.dialog.CommonDialog;
import com.lornelia.cloud.wiget.dialog.HintDialog;
import com.lornelia.cloud.wiget.dialog.JoinMembershipDialog;
import com.lornelia.cloud.wiget.dialog.PromptDialog;
import com.lornelia.gamestream.core.ui.gamestream.GameStreamActivity;
import com.lornelia.host.AppSession;
import com.lornelia.host.Member;
import com.lornelia.host.StreamSession;
import com.lornelia.host.SystemPart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.util.function.Predicate;

/**
 * A member's cloud PC screen against the backend stand-in: the product and its state, connecting
 * (IDC test, connect statuses) onto the stream screen on the stand-in host, the queue with its websocket
 * updates, queue assist, and repair / release / switch system.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceInfoActivityTest {
    /**
     * The same number is used to log in and as the backend key for credit, taken products and the
     * assist flag, so all of these calls must use this one value.
     */
    private static final String PHONE = "13800000001";
    /**
     * A new session is created by logIn for each test, and stop() ends it only after any stream
     * screen has been torn down.
     */
    private AppSession session;
    /**
     * Only tests that open the stream screen set this field; otherwise it stays null, which is why
     * stop() checks it.
     */
    private StreamSession stream;

    /**
     * Runs before every test, so each test starts with a member who is logged in. Tests that must
     * get past the balance check add credit themselves.
     */
    @Before
    public void logIn() throws Exception {
        session = new AppSession();
        Member.login(session, PHONE, "pass1");
    }

    @After
    public void stop() {
        // The stream controller goes through pause, stop and destroy in lifecycle order, so the
        // stream screen's lifecycle ends before the session it runs in is stopped.
        if (stream != null) {
            stream.controller.pause().stop().destroy();
        }
        session.stop();
    }

    /**
     * Opens the service screen for a product code and returns it once it is loaded. Loaded means
     * the introduction text is non-empty and either no dialog exists or the latest one is hidden.
     */
    private Activity open(String product) throws Exception {
        // started as the home tab's product list starts it, from a screen of the app
        ServiceInfoActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), product);
        // Waits up to 2000 ms for the screen launched by the start call just above.
        Activity screen = session.next(2000);
        TextView intro = screen.findViewById(R.id.serviceInfoAct_introduce);
        assertTrue(StreamSession.await(() -> intro.getText().length() > 0
                && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()), 5000));
        // This await has a condition that is never true, so it simply waits 300 ms to let late UI
        // work settle before the caller taps.
        StreamSession.await(() -> false, 300);
        return screen;
    }

    /** The latest dialog once it is of this type, showing and passing the check (the IDC test takes a few seconds). */
    private static <T extends Dialog> T dialog(Class<T> type, Predicate<T> check) throws InterruptedException {
        return StreamSession.awaitDialog(type, check, 15000);
    }

    /**
     * Fails the test if no dialog arrived; otherwise taps the dialog's confirm button as a member
     * would.
     */
    private static void confirm(HintDialog dialog) throws Exception {
        assertNotNull(dialog);
        Member.tap(dialog.findViewById(R.id.dialog_hint_confirm));
    }

    @Test
    public void showsTheProductAndItsState() throws Exception {
        // PRODUCT68 is the product most tests use. With no PC in use, the connect button shows the
        // use label, reset is hidden but keeps its space, and logout is gone.
        Activity screen = open("PRODUCT68");
        assertEquals("按分钟消耗云豆", ((TextView) screen.findViewById(R.id.serviceInfoAct_introduce)).getText().toString());
        assertEquals(screen.getString(R.string.use), ((TextView) screen.findViewById(R.id.serviceInfoAct_connect)).getText().toString());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.serviceInfoAct_reset).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.serviceInfoAct_logout).getVisibility());
        View ad = screen.findViewById(R.id.serviceInfoAct_suspend_ad);
        // The floating ad appears asynchronously, so it is polled for up to 5 s rather than read
        // once.
        assertTrue("the floating ad", StreamSession.await(() -> ad.getVisibility() == View.VISIBLE, 5000));
    }

    /** Brought back from its intent after the process died (the static service id gone), the screen shows its product. */
    @Test
    public void showsItsProductAfterTheProcessDied() throws Exception {
        ServiceInfoActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), "PRODUCT68");
        Intent intent = AppSession.nextStarted();
        // The start intent is captured before the static serviceId is cleared, which leaves the
        // intent as the only source of the product, as after the process has died.
        ServiceInfoActivity.serviceId = null;
        // session.start launches the captured intent as a new screen, and the introduction text is
        // then polled until the product's text shows.
        TextView intro = session.start(intent).findViewById(R.id.serviceInfoAct_introduce);
        assertTrue(StreamSession.await(() -> "按分钟消耗云豆".equals(intro.getText().toString()), 5000));
    }

    /** Recreated (as on turning the phone) while the register prompt shows, the screen closes it instead of showing it empty. */
    @Test
    public void theRegisterPromptClosesWhenTheScreenIsRecreated() throws Exception {
        ServiceInfoActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), "PRODUCT68");
        // Built through an ActivityController instead of open() so the test can call recreate() on
        // it.
        ActivityController<ServiceInfoActivity> screen = Robolectric.buildActivity(ServiceInfoActivity.class, AppSession.nextStarted()).setup();
        // The prompt is shown by a direct call rather than a tap. The idle call that follows lets
        // the dialog attach before the screen is recreated.
        screen.get().showRegisterHintDialog();
        StreamSession.idle();
        screen.recreate();
        StreamSession.idle();
        // After recreation, no CommonDialog fragment may remain in the support fragment manager.
        for (Fragment fragment : screen.get().getSupportFragmentManager().getFragments()) {
            assertFalse(fragment instanceof CommonDialog);
        }
        // stop() does not track this controller, so the test ends its lifecycle itself.
        screen.pause().stop().destroy();
    }

    /** Done-when: the member connects (IDC delay test against the stand-in room) and lands on the connected stream. */
    @Test
    public void connectLandsOnTheStreamScreen() throws Exception {
        // A credit of 100 lets connect pass the balance check; without credit the same tap yields
        // the recharge hint, as connectStatusesDecideTheDialogs shows.
        session.backend.sessions.credit(PHONE, 100);
        Member.tap(open("PRODUCT68").findViewById(R.id.serviceInfoAct_connect));
        // The service screen starts the stream screen by intent. The test opens that intent itself
        // through a StreamSession held in the field, so that stop() closes it.
        Intent intent = SystemPart.awaitStarted(GameStreamActivity.class);
        assertNotNull(intent);
        stream = new StreamSession();
        GameStreamActivity activity = stream.open(intent);
        View loading = activity.findViewById(com.lornelia.gamestream.core.R.id.dl_gamestream_loading);
        // Both conditions must hold: the host has received at least one message, and the loading
        // overlay is gone.
        assertTrue(StreamSession.await(() -> !session.backend.services().host().received().isEmpty()
                && loading.getVisibility() == View.GONE, 10000));
    }

    /** A stream meal whose game mark is a name, not an app number, still starts the stream screen. */
    @Test
    public void aNonNumericGameMarkStartsTheStream() throws Exception {
        // The cast holds because open returns the ServiceInfoActivity that start launched.
        ServiceInfoActivity screen = (ServiceInfoActivity) open("PRODUCT68");
        // The meal is built by hand with the loopback address and fixed ports, so no connect
        // request is made; among its fields the game mark is a name rather than a number.
        Connect.Meal meal = new Connect.Meal();
        meal.setPcode("dlflow");
        meal.setGame_mark("steam");
        meal.setIp(InetAddress.getLoopbackAddress().getHostAddress());
        meal.setCid("c1");
        meal.setC_type("1");
        meal.setSession_key("1001");
        meal.setCentport(58001);
        meal.setVideoport(58002);
        meal.setAudioport(58003);
        // Called directly with the screen as its context. Success means an intent for the stream
        // screen was started.
        screen.launchGameStream(screen, meal);
        assertNotNull(SystemPart.awaitStarted(GameStreamActivity.class));
    }

    /** The branches that decide the dialogs: no cloud beans (connect 109); a members-only product (join, then authority 102). */
    @Test
    public void connectStatusesDecideTheDialogs() throws Exception {
        // No credit was added, so connecting to PRODUCT68 brings the recharge hint, whose confirm
        // label leads to recharging.
        Member.tap(open("PRODUCT68").findViewById(R.id.serviceInfoAct_connect));
        HintDialog charge = dialog(HintDialog.class, d -> true);
        assertEquals("云豆余额不足，充值后即可使用", ((TextView) charge.findViewById(R.id.dialog_hint_content)).getText().toString());
        assertEquals("去充值", ((TextView) charge.findViewById(R.id.dialog_hint_confirm)).getText().toString());
        // Dismissed so that the next dialog wait does not pick this dialog up again.
        charge.dismiss();
        // On PRODUCT99 the join offer comes first; declining it with cancel brings the
        // no-authority prompt.
        Member.tap(open("PRODUCT99").findViewById(R.id.serviceInfoAct_connect));
        Member.tap(dialog(JoinMembershipDialog.class, d -> true).findViewById(R.id.dialog_hint_cancel));
        PromptDialog noAuthority = dialog(PromptDialog.class, d -> true);
        assertEquals("该产品仅限会员使用，开通会员后即可连接",
                ((TextView) noAuthority.findViewById(R.id.dialog_hint_content)).getText().toString());
    }

    /** Done-when: a queued connect shows the queue, gets a position update and then the dialog that opens the stream. */
    @Test
    public void queueUpdatesThenOpensTheStream() throws Exception {
        session.backend.sessions.credit(PHONE, 100);
        // Two other numbers take PRODUCT68 first, so this member's connect queues behind them at
        // position 2.
        session.backend.services().take("PRODUCT68", "13900000001");
        session.backend.services().take("PRODUCT68", "13900000002");
        Member.tap(open("PRODUCT68").findViewById(R.id.serviceInfoAct_connect));
        // Confirming this first hint is what brings up the queue dialog.
        confirm(dialog(HintDialog.class, d -> true));
        QueueDialog queue = dialog(QueueDialog.class, d -> true);
        TextView place = queue.findViewById(R.id.tv_number_of_queues);
        assertEquals("2", place.getText().toString());

        // Each leave reaches the screen as a queue update: the second number leaving moves the
        // place from 2 to 1, and the first leaving empties the queue, which shows the ready hint
        // instead of a number.
        session.backend.services().leave("PRODUCT68", "13900000002");
        assertTrue(StreamSession.await(() -> "1".equals(place.getText().toString()), 5000));
        session.backend.services().leave("PRODUCT68", "13900000001");
        // Matched by its content because other HintDialogs appeared earlier in this test.
        HintDialog ready = dialog(HintDialog.class, d -> ((TextView) d.findViewById(R.id.dialog_hint_content))
                .getText().toString().contains("已可以使用"));
        confirm(ready);
        assertNotNull(SystemPart.awaitStarted(GameStreamActivity.class));
    }

    @Test
    public void queueAssistSwitches() throws Exception {
        // One number ahead is enough to queue this connect and reach the queue dialog with its
        // assist button.
        session.backend.services().take("PRODUCT68", "13900000001");
        session.backend.sessions.credit(PHONE, 100);
        Member.tap(open("PRODUCT68").findViewById(R.id.serviceInfoAct_connect));
        confirm(dialog(HintDialog.class, d -> true));
        Member.tap(dialog(QueueDialog.class, d -> true).findViewById(R.id.ll_auxiliary_queue));
        // Tapping assist in the queue dialog starts the next screen, which must be
        // QueueAssistActivity.
        Activity assist = session.next(2000);
        assertTrue(assist instanceof QueueAssistActivity);
        Member.tap(assist.findViewById(R.id.ll_auxiliary_queue));
        // The icon's selected state changes asynchronously, so it is awaited; after that the
        // backend must have assist recorded for this member.
        assertTrue(StreamSession.await(() -> assist.findViewById(R.id.iv_auxiliary_queue).isSelected(), 5000));
        assertTrue(session.backend.services().assisted(PHONE));
    }

    /** Repair, release and switch system of the member's cloud PC in use. */
    @Test
    public void repairReleaseAndSwitchSystem() throws Exception {
        session.backend.sessions.credit(PHONE, 100);
        // The first connect puts this member's PC in use. Reopening the screen afterwards shows
        // reset as visible.
        Member.tap(open("PRODUCT68").findViewById(R.id.serviceInfoAct_connect));
        assertNotNull(SystemPart.awaitStarted(GameStreamActivity.class));

        Activity screen = open("PRODUCT68");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.serviceInfoAct_reset).getVisibility());
        Member.tap(screen.findViewById(R.id.serviceInfoAct_reset));
        // The check skips any other hint and matches only the one carrying the
        // tip_fix_service_finish text.
        HintDialog fixed = dialog(HintDialog.class, d -> ((TextView) d.findViewById(R.id.dialog_hint_content))
                .getText().toString().equals(screen.getString(R.string.tip_fix_service_finish)));
        assertNotNull(fixed);
        fixed.dismiss();

        // Release asks for confirmation first. Once it is confirmed, reset goes back to invisible,
        // as on a screen with no PC in use.
        Member.tap(screen.findViewById(R.id.serviceInfoAct_logout));
        HintDialog release = dialog(HintDialog.class, d -> ((TextView) d.findViewById(R.id.dialog_hint_content))
                .getText().toString().contains("确定退出吗"));
        confirm(release);
        assertTrue(StreamSession.await(() -> screen.findViewById(R.id.serviceInfoAct_reset).getVisibility() == View.INVISIBLE, 5000));

        // Once this member has taken PRODUCT70, the logout button reads changeServer and switches
        // the system instead of releasing the PC.
        session.backend.services().take("PRODUCT70", PHONE);
        Activity dual = open("PRODUCT70");
        TextView switchSystem = dual.findViewById(R.id.serviceInfoAct_logout);
        assertEquals(dual.getString(R.string.changeServer), switchSystem.getText().toString());
        Member.tap(switchSystem);
        confirm(dialog(HintDialog.class, d -> ((TextView) d.findViewById(R.id.dialog_hint_content))
                .getText().toString().startsWith("切换系统")));
        // The switch shows its result only as a toast, so the latest toast text is polled.
        assertTrue(StreamSession.await(() -> "系统切换中，请稍后重新连接".equals(StreamSession.latestToast()), 5000));
    }
}
