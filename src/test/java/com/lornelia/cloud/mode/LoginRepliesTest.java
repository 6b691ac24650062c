package com.lornelia.cloud.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lornelia.cloud.bean.BaseEncryptData;
import com.lornelia.cloud.bean.CheckLoginBean;
import com.lornelia.cloud.bean.LoginBean;
import com.lornelia.cloud.bean.UserInfo;
import com.lornelia.dlbaselib.util.ParamSigner;
import com.lornelia.dlbaselib.util.SignUtil;
import com.lornelia.standin.Backend;
import com.lornelia.standin.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * The replies of the password login chain (login_app, client_login over the encrypted channel, userdetail), read
 * the way LoginMode reads them, from the backend stand-in through the app's hosts.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginRepliesTest {
    private static final String PHONE = "13800000001";
    /**
     * The key name used to seal requests and open replies. Replies to forms sealed under another
     * name still open under this one.
     */
    private static final String SECRET = "officalNetworkSecret";
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        // A new backend per test keeps accounts and sessions from leaking between tests.
        backend = TestBackend.start();
        // The account's plain password is pass1, which the tests sign before sending.
        backend.accounts().add(PHONE, "pass1");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void passwordLoginChainReadsAsLoginModeReadsIt() throws Exception {
        // The password only ever travels in signed form: as upasswd for login_app, as pwd for
        // client_login and again for userdetail.
        String pwd = SignUtil.sign("pass1");
        ApiResponse<LoginBean> login = ApiFactory.getApi().login(signed("uname", PHONE, "upasswd", pwd)).execute().body();
        assertTrue(login.isSuccess());
        assertEquals(PHONE, login.getData().getUname());

        BaseEncryptData sealed = ApiFactory.getYunApi()
                .checkLogin(SignUtil.encrypt(signed("uname", PHONE, "pwd", pwd, "udid", "d1", "app_vision", "1"), SECRET))
                .execute().body();
        // The TypeToken keeps the generic type, so getData comes back as a CheckLoginBean rather
        // than a map.
        ApiResponse<CheckLoginBean> check = new Gson().fromJson(SignUtil.decrypt(sealed.getData(), SECRET),
                new TypeToken<ApiResponse<CheckLoginBean>>() {
                }.getType());
        assertTrue(check.isSuccess());
        // Fails if either auth or saltkey is empty.
        assertFalse(TextUtils.isEmpty(check.getData().getAuth()) || TextUtils.isEmpty(check.getData().getSaltkey()));

        // The token issued by client_login authorizes userdetail, so this call depends on the step
        // above.
        ApiResponse<UserInfo> detail = ApiFactory.getYunApi().getUserInfo(PHONE, pwd, check.getData().getToken()).execute().body();
        assertTrue(detail.isSuccess());
        assertEquals(PHONE, detail.getData().getPhone());
        // The grade comes back as the string "0" for an account with no VIP level.
        assertEquals("0", detail.getData().getVipGrade());
    }

    /** LoginMode shows the server's message for a refused login, and status 10003 for a stale session. */
    @Test
    public void refusalsCarryTheMessagesLoginModeShows() throws Exception {
        // The same signing as a real login, but over a wrong password.
        ApiResponse<LoginBean> login = ApiFactory.getApi()
                .login(signed("uname", PHONE, "upasswd", SignUtil.sign("wrong"))).execute().body();
        assertFalse(login.isSuccess());
        assertEquals("账号或密码错误", login.getMsg());

        // stale is not a token the backend issued.
        ApiResponse<UserInfo> detail = ApiFactory.getYunApi().getUserInfo(PHONE, SignUtil.sign("pass1"), "stale").execute().body();
        assertFalse(detail.isSuccess());
        assertEquals(10003, detail.getStatus());
    }

    /** Each key name seals its own channel: the reply opens under its name only, a form sealed under another is refused. */
    @Test
    public void encryptedChannelOpensOnlyUnderItsKeyName() throws Exception {
        Map<String, String> form = signed("uname", PHONE, "pwd", SignUtil.sign("pass1"), "udid", "d1", "app_vision", "1");
        BaseEncryptData sealed = ApiFactory.getYunApi().checkLogin(SignUtil.encrypt(form, SECRET)).execute().body();
        // Decrypting under the wrong key name gives null rather than throwing.
        assertNull(SignUtil.decrypt(sealed.getData(), "totalControlSecret"));

        BaseEncryptData refused = ApiFactory.getYunApi().checkLogin(SignUtil.encrypt(form, "totalControlSecret")).execute().body();
        // A raw ApiResponse is enough here, since only the success flag and the message are read.
        ApiResponse<?> reply = new Gson().fromJson(SignUtil.decrypt(refused.getData(), SECRET), ApiResponse.class);
        assertFalse(reply.isSuccess());
        assertEquals("验签失败", reply.getMsg());
    }

    /**
     * Arguments alternate key and value; an odd count throws at pairs[i + 1]. For example,
     * signed("uname", PHONE, "upasswd", pwd) yields two fields plus auth.
     */
    private static Map<String, String> signed(String... pairs) {
        Map<String, String> form = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            form.put(pairs[i], pairs[i + 1]);
        }
        // auth is computed before it is put in, so the signature covers every other field but not
        // itself.
        form.put("auth", SignUtil.sign(ParamSigner.join(form)));
        return form;
    }
}
