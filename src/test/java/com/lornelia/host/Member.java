package com.lornelia.host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.lornelia.cloud.mode.LoginMode;
import com.lornelia.cloud.util.ClickUtil;
import com.lornelia.dlbaselib.util.SignUtil;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * A member of the backend stand-in logged in the way the app logs one in (LoginMode.login2 stores the login),
 * and a user's taps on the screens the app then starts.
 */
public class Member {

    public static void login(AppSession session, String phone, String password) throws Exception {
        session.backend.accounts().add(phone, password);
        // Fails unless the app's login answers CODE_SUCCESS.
        assertEquals(LoginMode.LoginCallback.CODE_SUCCESS, logIn(phone, password));
    }

    /** A login with this phone and password as the app makes it; LoginMode's result code. */
    public static int logIn(String phone, String password) throws Exception {
        final int[] code = {0};
        // The password is signed as the app signs it.
        LoginMode.login2(RuntimeEnvironment.getApplication(), phone, SignUtil.sign(password), new LoginMode.LoginCallback() {
            @Override
            public void onResult(int errCode, String msg) {
                code[0] = errCode;
            }
        });
        // 0 means no answer yet; after 10 s without one, 0 is returned.
        StreamSession.await(() -> code[0] != 0, 10000);
        return code[0];
    }

    /** A tap a while after the last one, as a hand gives it. */
    public static void tap(View view) throws Exception {
        pauseAfterTap();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As a while after the last tap: the next tap or page call gets through. */
    public static void pauseAfterTap() throws Exception {
        // the screens drop a tap within 500 ms of the last one by the clock, and
        // ButterKnife's taps wait for a post that a screen closed by the last test never ran
        Field lastTap = ClickUtil.class.getDeclaredField("lastClickTime");
        lastTap.setAccessible(true);
        ((long[]) lastTap.get(null))[0] = 0;
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        // Lets ButterKnife's listeners take a tap again.
        enabled.set(null, true);
    }
}
