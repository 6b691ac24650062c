package com.lornelia.cloud.wxapi;

import com.lornelia.cloud.App;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * WeChat sign-in: login() asks WeChat for an authorization code, WXEntryActivity hands WeChat's
 * answer back, and the listener set last gets it.
 */
public class WechatApi {

    /** The answer of one WeChat sign-in: the code on success, else WeChat's message. */
    public interface WechatLoginListener {
        void onLoginResult(boolean isSuccess, String accessCode, String msg);
    }

    private static final WechatApi INSTANCE = new WechatApi();

    /**
     * One listener at a time: a new one replaces the old, and with none set, answers are dropped.
     */
    private WechatLoginListener loginListener;

    public static WechatApi getInstance() {
        return INSTANCE;
    }

    public void setLoginListener(WechatLoginListener listener) {
        loginListener = listener;
    }

    public void login() {
        SendAuth.Req req = new SendAuth.Req();
        // WeChat returns state unchanged in its answer.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_login";
        App.wxApi.sendReq(req);
    }

    /**
     * Package-private; WXEntryActivity reports results through it.
     */
    void onLoginResult(boolean isSuccess, String accessCode, String msg) {
        if (loginListener != null) {
            loginListener.onLoginResult(isSuccess, accessCode, msg);
        }
    }
}
