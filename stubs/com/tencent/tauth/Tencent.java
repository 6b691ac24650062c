// Stand-in for the Tencent QQ Open SDK's sign-in (com.tencent.tauth.Tencent): no QQ app or
// server is reached. login() hands back a local test identity (TEST_OPENID with a new access
// token) as the QQ app would; the backend stand-in decides what that openid may do.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
    public static final String TEST_OPENID = "QQTESTOPENID0001";
    /** Seconds a sign-in stays valid, as the QQ app reports it. */
    static final String EXPIRES_IN = "7776000";

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** The stand-in plays the QQ app, so it is always there. */
    public boolean isQQInstalled(Context context) {
        return true;
    }

    public boolean checkSessionValid(String appId) {
        return token.isSessionValid();
    }

    /**
     * Unlike the real SDK, which opens QQ and reports back through onActivityResultData, this
     * never starts QQ and posts the answer to the main thread.
     */
    public int login(Activity activity, String scope, final IUiListener listener) {
        final JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("openid", TEST_OPENID);
            response.put("access_token", UUID.randomUUID().toString().replace("-", ""));
            response.put("expires_in", EXPIRES_IN);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
        return 0;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return token;
    }

    /** login() answers at once, so no QQ screen ever hands a result back here. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
