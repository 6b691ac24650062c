/*
 * Logs a member in, opens account info, and starts the change-password screen from its password
 * row, keeping the request. One test asks the backend for an SMS code, sets a new password, and
 * checks that the signed password is stored and that logging in with it works. The other leaves
 * exactly one field wrong at a time and checks the message for each; the form must stay open
 * throughout.
 */
package com.lornelia.cloud.app.changepwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lornelia.cloud.R;
import com.lornelia.cloud.app.accountinfo.AccountInfoActivity;
import com.lornelia.cloud.mode.LoginMode;
import com.lornelia.cloud.util.SpUtil;
import com.lornelia.dlbaselib.util.SignUtil;
import com.lornelia.host.AppSession;
import com.lornelia.host.Member;
import com.lornelia.host.StreamSession;
import com.lornelia.host.Views;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Change password by code, opened from a logged-in member's account info.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangePwdActivityTest {
    private static final String PHONE = "13800000031";
    private AppSession session;
    private Activity account;
    /**
     * The request is kept so that the change screen's result can be sent back to account info.
     */
    private ShadowActivity.IntentForResult request;
    private Activity changePwd;

    @Before
    public void openChangePassword() throws Exception {
        session = new AppSession();
        Member.login(session, PHONE, "pass31");
        account = session.start(new Intent(RuntimeEnvironment.getApplication(), AccountInfoActivity.class));
        Member.tap(account.findViewById(R.id.accountInfoAct_pwd_note));
        request = shadowOf(account).getNextStartedActivityForResult();
        changePwd = session.start(request.intent);
    }

    @After
    public void stop() {
        session.stop();
    }

    @Test
    public void codeFromTheStandInSetsTheNewPassword() throws Exception {
        Member.tap(changePwd.findViewById(R.id.changePwdAct_getVerifyCode));
        // The test waits for the success message before reading the code, so the backend has
        // already issued it.
        Views.awaitText(changePwd.getWindow().getDecorView(), changePwd.getString(R.string.verifyCode_send_success));
        fill(session.backend.accounts().lastSmsCode(PHONE), "newpass", "newpass");
        Member.tap(changePwd.findViewById(R.id.changePwdAct_submit));
        assertTrue(StreamSession.await(changePwd::isFinishing, 5000));
        // The stored password is the signed form of the new password, not the plain text.
        assertEquals(SignUtil.sign("newpass"), SpUtil.get(changePwd, "UserPsw", ""));

        shadowOf(account).receiveResult(request.intent, shadowOf(changePwd).getResultCode(), shadowOf(changePwd).getResultIntent());
        // The one-element array lets the callback write the result. 0 means no answer yet, so if
        // the login never answers, the assertion fails with 0.
        final int[] code = {0};
        LoginMode.login2(account, PHONE, SignUtil.sign("newpass"), (errCode, msg) -> code[0] = errCode);
        StreamSession.await(() -> code[0] != 0, 5000);
        assertEquals(LoginMode.LoginCallback.CODE_SUCCESS, code[0]);
    }

    @Test
    public void emptyFieldsAndDifferentPasswordsAreRefused() throws Exception {
        // Each row is a code, a password, the repeated password, and the expected message. In
        // every row exactly one rule is broken, and the last row fills every field but with two
        // different passwords.
        String[][] refusals = {{"", "a", "a", changePwd.getString(R.string.input_verifyCode)},
                {"12345", "", "a", changePwd.getString(R.string.input_userPsw)},
                {"12345", "a", "", changePwd.getString(R.string.input_comform_userPsw)},
                {"12345", "a", "b", changePwd.getString(R.string.userPsw_not_equl)}};
        for (String[] refusal : refusals) {
            fill(refusal[0], refusal[1], refusal[2]);
            Member.tap(changePwd.findViewById(R.id.changePwdAct_submit));
            Views.awaitText(changePwd.getWindow().getDecorView(), refusal[3]);
        }
        // None of the four refusals may close the screen.
        assertFalse(changePwd.isFinishing());
    }

    /**
     * Both password rows contain a view with the id pwd_toggle_input, so each search starts from
     * its own row. A search from the activity would find only the first one.
     */
    private void fill(String code, String password, String again) {
        ((EditText) changePwd.findViewById(R.id.changePwdAct_verifyCode)).setText(code);
        ((TextView) changePwd.findViewById(R.id.changePwdAct_newPsw).findViewById(R.id.pwd_toggle_input)).setText(password);
        ((TextView) changePwd.findViewById(R.id.changePwdAct_newPsw_repeat).findViewById(R.id.pwd_toggle_input)).setText(again);
    }
}
