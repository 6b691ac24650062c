/*
 * Changes a member's bound phone with two SMS codes. The first code goes to the currently bound
 * phone and the second to the new number. Account binding is built with its own controller and not
 * through the session, so the test can send it away and back through its lifecycle. On return it
 * must show the new masked number. The login checks at the end show that only the new phone now
 * works, while the password stays the same.
 */
package com.lornelia.cloud.app.bindphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.lornelia.cloud.R;
import com.lornelia.cloud.app.accountbinding.AccountBindingActivity;
import com.lornelia.cloud.mode.LoginMode;
import com.lornelia.host.AppSession;
import com.lornelia.host.Member;
import com.lornelia.host.StreamSession;
import com.lornelia.host.Views;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Change the bound phone by code: from account binding's phone row, the bound phone's code first, then the
 * new phone's code; account binding shows the new number when the user comes back, and the member logs in with the new
 * phone and no longer with the old one.
 */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneNumActivityTest {
    private static final String PHONE = "13800000041";
    private static final String NEW_PHONE = "13900000041";
    private AppSession session;
    private ActivityController<AccountBindingActivity> binding;

    @Before
    public void openAccountBinding() throws Exception {
        session = new AppSession();
        Member.login(session, PHONE, "pass41");
        // Because this activity is built outside the session, the test must end its lifecycle
        // itself in stop.
        binding = Robolectric.buildActivity(AccountBindingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AccountBindingActivity.class)).setup();
        Views.awaitText(binding.get().getWindow().getDecorView(), "138****0041");
    }

    @After
    public void stop() {
        // The controller is shut down before the session stops, because the session does not own
        // this activity.
        binding.pause().stop().destroy();
        session.stop();
    }

    @Test
    public void boundPhoneCodeThenNewPhoneCodeChangesThePhone() throws Exception {
        Member.tap(binding.get().findViewById(R.id.ll_phone_number));
        // The bind-phone screen is started from the intent that the phone row fired.
        Activity bindPhone = session.start(shadowOf(binding.get()).getNextStartedActivity());
        View screen = bindPhone.getWindow().getDecorView();
        Views.awaitText(screen, "138****0041");
        sendAndEnterCode(bindPhone, PHONE);
        // Once the old phone's code is accepted, the screen switches to the new-number step, which
        // is recognised by its bindPhone label.
        Views.awaitText(screen, bindPhone.getString(R.string.bindPhone));

        ((EditText) bindPhone.findViewById(R.id.bindPhoneAct_phoneNum)).setText(NEW_PHONE);
        sendAndEnterCode(bindPhone, NEW_PHONE);
        // The wait is 15 s because the new number needs its own code request and verification
        // before the screen closes.
        assertTrue(StreamSession.await(bindPhone::isFinishing, 15000));

        // Pausing through to resuming acts like the user coming back, which makes the screen load
        // the number again.
        binding.pause().stop().restart().start().resume();
        Views.awaitText(binding.get().getWindow().getDecorView(), "139****0041");
        // The same password must fail with the old phone and work with the new one.
        assertEquals(LoginMode.LoginCallback.CODE_ERROR, Member.logIn(PHONE, "pass41"));
        assertEquals(LoginMode.LoginCallback.CODE_SUCCESS, Member.logIn(NEW_PHONE, "pass41"));
    }

    private void sendAndEnterCode(Activity bindPhone, String phone) throws Exception {
        Member.tap(bindPhone.findViewById(R.id.bindPhoneAct_getVerifyCode));
        // The test waits up to 5 s until the backend has recorded a code for this exact phone,
        // then types that code in.
        assertTrue(StreamSession.await(() -> session.backend.accounts().lastSmsCode(phone) != null, 5000));
        ((EditText) bindPhone.findViewById(R.id.bindPhoneAct_verifyCode)).setText(session.backend.accounts().lastSmsCode(phone));
        Member.tap(bindPhone.findViewById(R.id.bindPhoneAct_OkBtn));
    }
}
