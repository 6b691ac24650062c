package com.lornelia.cloud.app.home;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.lornelia.cloud.mode.LoginMode;
import com.lornelia.cloud.util.SpUtil;
import com.lornelia.dlbaselib.util.SignUtil;
import com.lornelia.host.AppSession;
import com.lornelia.host.StreamSession;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Tests of the home page of a member of the backend stand-in, logged in through the app's own password login, who
 * has been on the home page before.
 */
public abstract class MemberHome {
    public static final String PHONE = "13800000002";
    protected AppSession session;

    @Before
    public void logIn() throws Exception {
        session = new AppSession();
        Application app = RuntimeEnvironment.getApplication();
        session.backend.accounts().add(PHONE, "pass1");
        final int[] status = {0};
        LoginMode.login2(app, PHONE, SignUtil.sign("pass1"), new LoginMode.LoginCallback() {
            @Override
            public void onResult(int code, String msg) {
                status[0] = code;
            }
        });
        StreamSession.await(() -> status[0] != 0, 10000);
        assertEquals(LoginMode.LoginCallback.CODE_SUCCESS, status[0]);
        SpUtil.put(app, "FirstEnterHomeKey", false);
    }

    @After
    public void tearDown() {
        session.stop();
    }

    protected HomePageActivity home() throws Exception {
        return (HomePageActivity) session.start(new Intent(RuntimeEnvironment.getApplication(), HomePageActivity.class));
    }

    /** Waits for the app to start a screen of the given class, and returns its intent. */
    public static Intent awaitStarted(final Class<? extends Activity> screen) throws InterruptedException {
        final Intent[] started = new Intent[1];
        StreamSession.await(() -> {
            Intent intent = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                started[0] = intent;
            }
            return started[0] != null;
        }, 5000);
        if (started[0] == null) {
            throw new AssertionError(screen.getSimpleName() + " not started");
        }
        return started[0];
    }
}
