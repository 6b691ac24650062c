// Stand-in for the Tencent QQ Open SDK's user info request: answers, for a valid session, the
// profile of the local test identity that Tencent.login() hands out; otherwise a token error.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        final JSONObject profile = new JSONObject();
        // A fixed profile is sent, with no request made; the QQ SDK fetches the real user's from
        // Tencent.
        if (token.isSessionValid()) {
            try {
                profile.put("ret", 0);
                profile.put("msg", "");
                profile.put("nickname", "QQ测试用户");
                profile.put("gender", "男");
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (profile.length() > 0) {
                    listener.onComplete(profile);
                } else {
                    listener.onError(new UiError(100030, "token invalid", "登录已失效"));
                }
            }
        });
    }
}
