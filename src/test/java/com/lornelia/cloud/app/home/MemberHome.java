package com.lornelia.cloud.app.home;

import android.content.Intent;

import com.lornelia.cloud.util.SpUtil;
import com.lornelia.host.AppSession;
import com.lornelia.host.Member;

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
        Member.login(session, PHONE, "pass1");
        // false marks a member who has been on home before; tests of a first entry set it back to
        // true.
        SpUtil.put(RuntimeEnvironment.getApplication(), "FirstEnterHomeKey", false);
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /**
     * Each call starts a new home page in the same session.
     */
    protected HomePageActivity home() throws Exception {
        return (HomePageActivity) session.start(new Intent(RuntimeEnvironment.getApplication(), HomePageActivity.class));
    }
}
