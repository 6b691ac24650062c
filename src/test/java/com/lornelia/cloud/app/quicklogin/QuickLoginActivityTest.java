/*
 * Takes QuickLoginActivity through each way of logging in: SMS code, voice code behind a slide
 * check, password, password reset, one-key carrier login, the two third-party sign-ins, and the
 * visitor entry. Each test gets a fresh AppSession whose backend holds accounts and records the
 * codes it sends, so tests read codes from it instead of a phone. The helpers share the `login`
 * field: open() sets it, and type, click, awaitText and awaitHome act on whichever screen was
 * opened last. A second open() in a test therefore retargets them, which is why
 * session.closeScreens() comes first. Clicks are followed by a short wait so the screen's
 * asynchronous work can land before the next step.
 */
package com.lornelia.cloud.app.quicklogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.lornelia.cloud.R;
import com.lornelia.cloud.app.home.HomePageActivity;
import com.lornelia.cloud.core.dialog.VerificationCodeDialog;
import com.lornelia.cloud.util.SpUtil;
import com.lornelia.cloud.util.UserUtil;
import com.lornelia.cloud.wiget.dialog.MessageDialog;
import com.lornelia.host.AppSession;
import com.lornelia.host.StreamSession;
import com.lornelia.host.SystemPart;
import com.lornelia.host.Views;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;

/**
 * The login screen's ways in, each from QuickLoginActivity to HomePageActivity against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickLoginActivityTest {
    /**
     * An 11-digit number that passes the screen's length check; accounts and sent codes are looked
     * up under it.
     */
    private static final String PHONE = "13800000007";
    /**
     * The Robolectric application, used for the permission, telephony and connectivity shadows and
     * for SpUtil reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private AppSession session;
    /**
     * The screen started by the latest open(). Every helper below finds its views here, so it must
     * be set before any of them runs.
     */
    private Activity login;

    @Before
    public void setUp() throws Exception {
        // A new session per test, stopped in tearDown, so accounts and codes from one test don't
        // reach the next.
        session = new AppSession();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /** The phone and the code must be 11 and 5 digits; a number the server refuses and a wrong code get its message. */
    @Test
    public void codeLoginRefusesShortPhoneShortCodeAndWrongCode() throws Exception {
        open(QuickLoginActivity.LOGIN_TYPE_CODE);
        // Seven digits, short of 11, so the screen refuses the number itself with the input-phone
        // prompt.
        type(R.id.et_frag_verification_code_input_phone_number, "1380000");
        click(R.id.tv_frag_verification_code_send_verification_code);
        awaitText(R.string.input_phoneNum);
        // Eleven digits, so the local check passes and the refusal comes from the server. The
        // loading frame must not be left showing after it.
        type(R.id.et_frag_verification_code_input_phone_number, "23800000007");
        click(R.id.tv_frag_verification_code_send_verification_code);
        Views.awaitText(login.getWindow().getDecorView(), "手机号码格式不正确");
        assertFalse(login.findViewById(R.id.frame_fragment_send_the_verification_loading).isShown());
        // Closes the screens so the next open() starts a new login screen with empty fields.
        session.closeScreens();

        open(QuickLoginActivity.LOGIN_TYPE_CODE);
        type(R.id.et_frag_verification_code_input_phone_number, PHONE);
        click(R.id.tv_frag_verification_code_send_verification_code);
        awaitText(R.string.verifyCode_send_success);
        // The code the backend recorded as last sent to PHONE.
        String code = session.backend.accounts().lastSmsCode(PHONE);
        // Four digits, one short of 5, so finishing is refused locally with the input-code prompt.
        type(R.id.verification_view_fragment_send_the_verification, code.substring(0, 4));
        click(R.id.tv_frag_verification_code_finish);
        awaitText(R.string.input_verifyCode);
        // Always wrong: 99998 when the real code is 99999, otherwise 99999.
        type(R.id.verification_view_fragment_send_the_verification, code.equals("99999") ? "99998" : "99999");
        click(R.id.tv_frag_verification_code_finish);
        Views.awaitText(login.getWindow().getDecorView(), "验证码错误");
    }

    /**
     * The code sent on entering the phone, then (a minute later) a voice code, which the server gives only after
     * the slide check (status 10001); the voice code logs in and reaches home.
     */
    @Test
    public void codeLoginByVoiceCodeAfterTheSlideCheckReachesHome() throws Exception {
        open(QuickLoginActivity.LOGIN_TYPE_CODE);
        type(R.id.et_frag_verification_code_input_phone_number, PHONE);
        click(R.id.tv_frag_verification_code_send_verification_code);
        awaitText(R.string.verifyCode_send_success);
        String smsCode = session.backend.accounts().lastSmsCode(PHONE);

        // The fragment in frame_container is the send-code page. Its countdownSeconds field is
        // reached by reflection so the voice option can show without waiting out the countdown.
        Fragment sendCode = ((FragmentActivity) login).getSupportFragmentManager().findFragmentById(R.id.frame_container);
        Field countdown = sendCode.getClass().getDeclaredField("countdownSeconds");
        countdown.setAccessible(true);
        countdown.setInt(sendCode, 0); // the minute passes
        View voice = login.findViewById(R.id.ll_fragment_send_the_verification_send_voice_verification);
        assertTrue(StreamSession.await(voice::isShown, 3000));
        voice.performClick();
        // Asking for a voice code first brings up the slide check dialog.
        VerificationCodeDialog check = StreamSession.awaitDialog(VerificationCodeDialog.class, d -> true);
        assertNotNull(check);
        View lock = check.findViewById(R.id.verification_code_lock);
        // The stroke's points lie at the lock's mid-height from near its left edge to its right
        // edge. For a lock 80 px tall, every point has y = 40.
        float y = lock.getHeight() / 2f;
        Views.stroke(lock, 1, y, lock.getWidth() / 2f, y, lock.getWidth(), y, lock.getWidth(), y);
        // A last code different from the SMS one captured earlier shows the voice code was sent
        // once the slide check passed.
        assertTrue(StreamSession.await(() -> !smsCode.equals(session.backend.accounts().lastSmsCode(PHONE)), 5000));
        String voiceCode = session.backend.accounts().lastSmsCode(PHONE);

        type(R.id.verification_view_fragment_send_the_verification, voiceCode);
        click(R.id.tv_frag_verification_code_finish);
        awaitHome();
        assertEquals("member", UserUtil.getUserType());
    }

    /** Forgot password: the phone is checked, a code comes, the new password is set and logs in; it logs in later too. */
    @Test
    public void forgottenPasswordIsResetByCodeAndLogsIn() throws Exception {
        // The account exists with an old password, so the reset goes to a known phone.
        session.backend.accounts().add(PHONE, "forgotten");
        open(QuickLoginActivity.LOGIN_TYPE_PASSWORD);
        click(R.id.tv_forget_password);
        type(R.id.et_frag_verification_code_input_phone_number, PHONE);
        click(R.id.tv_frag_verification_code_send_verification_code);
        // The reset page and the sent code both arrive asynchronously, so the test waits for both
        // before typing.
        assertTrue(StreamSession.await(() -> login.findViewById(R.id.et_fragment_reset_password) != null
                && session.backend.accounts().lastSmsCode(PHONE) != null, 5000));
        type(R.id.et_fragment_reset_password_verification, session.backend.accounts().lastSmsCode(PHONE));
        type(R.id.et_fragment_reset_password, "newsecret");
        click(R.id.tv_fragment_reset_finish);
        awaitHome();
        assertEquals("member", UserUtil.getUserType());
        session.closeScreens();

        // Logging in again with the new password shows the reset took effect on the server, not
        // only in the first session's screen.
        open(QuickLoginActivity.LOGIN_TYPE_PASSWORD);
        type(R.id.et_input_phone_number, PHONE);
        type(R.id.et_input_password, "newsecret");
        click(R.id.tv_fragment_password_login);
        awaitHome();
    }

    /**
     * With the phone permission, the carrier's one-key login offers the SIM's number and logs it in; another number
     * typed in its place is refused and the code login takes over.
     */
    @Test
    public void oneKeyLoginThroughTheCarrierReachesHome() throws Exception {
        // The permission and the SIM's number are set before the screen opens so the one-key page
        // can read them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(PHONE);
        open(QuickLoginActivity.LOGIN_TYPE_CODE);
        // A number other than the SIM's is refused; the message carries 1006, and the code login's
        // phone field is shown instead.
        type(R.id.et_frag_one_key_login_input_phone_number, "13366557788");
        click(R.id.tv_frag_one_key_login_send_verification_code);
        Views.awaitText(login.getWindow().getDecorView(), String.format(login.getString(R.string.one_key_login_failed), 1006));
        assertTrue(login.findViewById(R.id.et_frag_verification_code_input_phone_number).isShown());
        session.closeScreens();

        open(QuickLoginActivity.LOGIN_TYPE_CODE);
        // On reopening, the one-key field is prefilled with the SIM's line number.
        assertEquals(PHONE, ((TextView) login.findViewById(R.id.et_frag_one_key_login_input_phone_number)).getText().toString());
        click(R.id.tv_frag_one_key_login_send_verification_code);
        awaitHome();
        // A successful login stores the phone under "UserPhoneNum".
        assertEquals(PHONE, SpUtil.get(app, "UserPhoneNum", ""));
    }

    /** When the carrier gives no token (here: on wifi by the time of the login), the code login takes over. */
    @Test
    public void oneKeyLoginFailingFallsBackToCodeLogin() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        open(QuickLoginActivity.LOGIN_TYPE_PASSWORD);
        type(R.id.et_frag_one_key_login_input_phone_number, PHONE);
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network becomes wifi after the screen opens and before the tap, so the login
        // attempt fails with 1003 in the message.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        click(R.id.tv_frag_one_key_login_send_verification_code);
        Views.awaitText(login.getWindow().getDecorView(), String.format(login.getString(R.string.one_key_login_failed), 1003));
        assertTrue(login.findViewById(R.id.et_frag_verification_code_input_phone_number).isShown());
    }

    /**
     * A QQ sign-in with no phone bound goes through the bind-phone step (phone, SMS code) and reaches home; the
     * next QQ sign-in logs the bound account in at once.
     */
    @Test
    public void qqSignInBindsAPhoneThenLogsInDirectly() throws Exception {
        open(QuickLoginActivity.LOGIN_TYPE_CODE);
        ((QuickLoginActivity) login).onQqLogin(); // the QQ entry of the login options (every login page hides it)
        // The first sign-in finds no phone bound, so it must pass the bind-phone step.
        bindPhoneAndAwaitHome();
        assertEquals(PHONE, SpUtil.get(app, "UserPhoneNum", ""));
        session.closeScreens();

        open(QuickLoginActivity.LOGIN_TYPE_CODE);
        ((QuickLoginActivity) login).onQqLogin();
        awaitHome();
    }

    /**
     * A WeChat sign-in (the code WeChat hands back, traded for a token and the profile at api.weixin.qq.com) with
     * no phone bound goes through the bind-phone step and reaches home; the next WeChat sign-in logs in at once.
     */
    @Test
    public void wechatSignInBindsAPhoneThenLogsInDirectly() throws Exception {
        open(QuickLoginActivity.LOGIN_TYPE_CODE);
        ((QuickLoginActivity) login).onWechatLogin(); // the WeChat entry of the login options (hidden like QQ's)
        // session.next waits up to 5 s for the next started screen; it must arrive before the bind
        // step can show.
        assertNotNull(session.next(5000)); // WeChat answers through the app's WXEntryActivity
        bindPhoneAndAwaitHome();
        session.closeScreens();

        open(QuickLoginActivity.LOGIN_TYPE_CODE);
        ((QuickLoginActivity) login).onWechatLogin();
        assertNotNull(session.next(5000));
        awaitHome();
    }

    /** The empty fields and the server's refusals are told; the right password reaches home as a member. */
    @Test
    public void passwordLoginRefusesEmptyFieldsAndWrongPasswordThenReachesHome() throws Exception {
        session.backend.accounts().add(PHONE, "secret1");
        open(QuickLoginActivity.LOGIN_TYPE_PASSWORD);
        // With both fields empty, the phone prompt comes first; with the phone filled, the
        // password prompt comes next.
        click(R.id.tv_fragment_password_login);
        awaitText(R.string.input_userName);
        type(R.id.et_input_phone_number, PHONE);
        click(R.id.tv_fragment_password_login);
        awaitText(R.string.input_userPsw);
        type(R.id.et_input_password, "wrong");
        click(R.id.tv_fragment_password_login);
        // A wrong password passes the local checks and is refused by the server with its message.
        Views.awaitText(login.getWindow().getDecorView(), "账号或密码错误");

        type(R.id.et_input_password, "secret1");
        click(R.id.tv_fragment_password_login);
        awaitHome();
        assertEquals("member", UserUtil.getUserType());
        assertEquals(PHONE, SpUtil.get(app, "UserPhoneNum", ""));
    }

    /** A login the server stops with show "box" is told in a message box. */
    @Test
    public void passwordLoginShowsTheServersBoxMessage() throws Exception {
        session.backend.accounts().add(PHONE, "secret1");
        // The account is blocked with this text, which the server is expected to return for
        // display in a box.
        session.backend.accounts().block(PHONE, "账号已冻结，请联系客服");
        open(QuickLoginActivity.LOGIN_TYPE_PASSWORD);
        type(R.id.et_input_phone_number, PHONE);
        type(R.id.et_input_password, "secret1");
        click(R.id.tv_fragment_password_login);
        MessageDialog box = StreamSession.awaitDialog(MessageDialog.class, d -> true);
        assertNotNull(box);
        assertTrue(Views.texts(box.getWindow().getDecorView()).contains("账号已冻结，请联系客服"));
    }

    /** "Just look around" goes home as a visitor with the tourist account the server opens for this device. */
    @Test
    public void visitorGoesHomeAsATourist() throws Exception {
        open(QuickLoginActivity.LOGIN_TYPE_CODE);
        // The entry is found and clicked by its visible text.
        Views.click(login.getWindow().getDecorView(), login.getString(R.string.just_looking_around));
        awaitHome();
        assertEquals("visitor", UserUtil.getUserType());
        // The tourist name is saved asynchronously after home opens, so it is awaited. It must
        // start with "tourist_".
        assertTrue(StreamSession.await(() -> String.valueOf(SpUtil.get(app, "tourists_uname", "")).startsWith("tourist_"), 5000));
    }

    /** The bind-phone step of a sign-in with no phone bound: the phone, the SMS code read from the stand-in, home. */
    private void bindPhoneAndAwaitHome() throws Exception {
        // The bind page appears only after the sign-in callback, so the wait here is longer, 10 s.
        assertTrue(StreamSession.await(() -> login.findViewById(R.id.et_frag_input_bind_phone) != null, 10000));
        type(R.id.et_frag_input_bind_phone, PHONE);
        click(R.id.tv_frag_input_bind_phone_send_verification_code);
        // Waits until both the code input exists and a code has been sent.
        assertTrue(StreamSession.await(() -> login.findViewById(R.id.verification_view_fragment_send_the_verification) != null
                && session.backend.accounts().lastSmsCode(PHONE) != null, 5000));
        type(R.id.verification_view_fragment_send_the_verification, session.backend.accounts().lastSmsCode(PHONE));
        click(R.id.tv_frag_verification_code_finish);
        awaitHome();
    }

    private void open(int loginType) throws Exception {
        // The QUICK_LOGIN_KEY extra chooses which login page opens first. The following await
        // never succeeds, so it is a plain 300 ms pause for the screen to settle.
        login = session.start(new Intent(app, QuickLoginActivity.class).putExtra("QUICK_LOGIN_KEY", loginType));
        StreamSession.await(() -> false, 300);
    }

    /**
     * Sets the text directly, with no key events; listeners on text changes still run.
     */
    private void type(int id, String text) {
        ((TextView) login.findViewById(id)).setText(text);
    }

    private void click(int id) throws InterruptedException {
        login.findViewById(id).performClick();
        // A fixed 100 ms pause; the condition is never true and the result is ignored.
        StreamSession.await(() -> false, 100);
    }

    private void awaitText(int string) throws InterruptedException {
        Views.awaitText(login.getWindow().getDecorView(), login.getString(string));
    }

    /**
     * Reaching home means HomePageActivity was started and the login screen is finishing.
     */
    private void awaitHome() throws InterruptedException {
        SystemPart.awaitStarted(HomePageActivity.class);
        assertTrue(login.isFinishing());
    }
}
