/*
 * Handles a two-step login through the API from `ApiFactory.getWechatApi`: an authorization code
 * is exchanged for an access token and openid, which then fetch the user's profile.
 * `getWechatUserInfo` needs the token and openid that a successful `getWechatAccessToken` returns,
 * so the calls run in that order. Both responses are read as raw strings. A substring test picks
 * whether Gson parses them into a success model or `WechatErrorRes`. Every outcome, including
 * parse errors and transport failures, is reported once through `onResult(success, data,
 * message)`.
 */
package com.lornelia.cloud.api.login;

import android.text.TextUtils;

import com.lornelia.base.io.exception.DLException;
import com.lornelia.base.util.GsonHelper;
import com.lornelia.cloud.App;
import com.lornelia.cloud.R;
import com.lornelia.cloud.api.callback.WechatAccessCodeCallback;
import com.lornelia.cloud.api.callback.WechatUserInfoCallback;
import com.lornelia.cloud.data.io.login.WechatAccessCodeRes;
import com.lornelia.cloud.data.io.login.WechatErrorRes;
import com.lornelia.cloud.data.io.login.WechatUserInfoRes;
import com.lornelia.cloud.mode.ApiFactory;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WechatLoginApi {

    /**
     * 微信登录 - code 换取 token
     *
     * @param code     code
     * @param callback 回调
     * */
    public Call getWechatAccessToken(String code, final WechatAccessCodeCallback callback) {
        // The code is the only per-call value; the other token parameters are fixed in the
        // builder.
        Map<String, String> params = buildWechatTokenParams(code);
        // The response is typed as `String` so the text can be inspected before a model class is
        // chosen.
        Call<String> call = ApiFactory.getWechatApi()
                .getWxLoginToken(params);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (callback != null) {
                    if (response.isSuccessful() && response.body() != null) {
                        String resultStr = response.body();
                        // This tests the raw text, not a parsed field. Any body that mentions
                        // `access_token` takes this branch and must then pass the field checks.
                        boolean hasAccessToken = resultStr.contains("access_token");
                        if (hasAccessToken) {
                            try {
                                WechatAccessCodeRes res = GsonHelper.getGson().fromJson(resultStr, WechatAccessCodeRes.class);
                                // Both the token and the openid must be non-empty, since
                                // `getWechatUserInfo` needs both.
                                if (res != null && !TextUtils.isEmpty(res.getAccess_token()) && !TextUtils.isEmpty(res.getOpenid())) {
                                    callback.onResult(true, res, "");
                                } else {
                                    callback.onResult(false, null, App.getInstance().getString(R.string.wechat_login_failed));
                                }
                            } catch (JsonSyntaxException exception) {
                                exception.printStackTrace();
                                callback.onResult(false, null, App.getInstance().getString(R.string.wechat_login_failed));
                            }
                        } else {
                            // A body with neither `access_token` nor `errcode` falls to the
                            // generic failure message below.
                            boolean hasErrCode = resultStr.contains("errcode");
                            if (hasErrCode) {
                                try {
                                    WechatErrorRes res = GsonHelper.getGson().fromJson(resultStr, WechatErrorRes.class);
                                    if (res != null && !TextUtils.isEmpty(res.getErrcode()) && !TextUtils.isEmpty(res.getErrmsg())) {
                                        // With error code E and message M, the text is the
                                        // `wechat_login_failed` string followed by " E M".
                                        callback.onResult(false, null, App.getInstance().getString(R.string.wechat_login_failed) + " " + res.getErrcode() + " " + res.getErrmsg());
                                    } else {
                                        callback.onResult(false, null, App.getInstance().getString(R.string.wechat_login_failed));
                                    }
                                } catch (JsonSyntaxException exception) {
                                    callback.onResult(false, null, App.getInstance().getString(R.string.wechat_login_failed));
                                }
                            } else {
                                callback.onResult(false, null, App.getInstance().getString(R.string.wechat_login_failed));
                            }
                        }
                    } else {
                        // Non-2xx statuses and null bodies give the same generic message, with no
                        // status detail.
                        callback.onResult(false, null, App.getInstance().getString(R.string.wechat_login_failed));
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                if (callback != null) {
                    // Transport failures use the `DLException` message instead of the
                    // `wechat_login_failed` text.
                    callback.onResult(false, null, DLException.getException(App.getInstance(), throwable).getExceptionMsg());
                }
            }
        });
        return call;
    }

    /**
     * 微信登录 - 使用 token 获取用户信息
     *
     * @param accessToken accessToken
     * @param openId openid
     * @param callback 回调
     * */
    public Call getWechatUserInfo(String accessToken, String openId, final WechatUserInfoCallback callback) {
        // Sends the token and openid as they come from the token step, with no other parameters.
        Map<String, String> params = buildWechatUserInfoParams(accessToken, openId);
        Call<String> call = ApiFactory.getWechatApi().getWxUserInfo(params);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (callback != null) {
                    if (response.isSuccessful() && response.body() != null) {
                        String resultStr = response.body();
                        // Here `errcode` is the only error signal; any other body is treated as
                        // user info.
                        boolean hasError = resultStr.contains("errcode");
                        if (hasError) {
                            try {
                                WechatErrorRes res = GsonHelper.getGson().fromJson(resultStr, WechatErrorRes.class);
                                if (res != null && !TextUtils.isEmpty(res.getErrcode()) && !TextUtils.isEmpty(res.getErrmsg())) {
                                    callback.onResult(false, null, App.getInstance().getString(R.string.wechat_login_failed) + " " + res.getErrcode() + " " + res.getErrmsg());
                                } else {
                                    callback.onResult(false, null, App.getInstance().getString(R.string.wechat_login_failed));
                                }
                            } catch (JsonSyntaxException exception) {
                                callback.onResult(false, null, App.getInstance().getString(R.string.wechat_login_failed));
                            }
                        } else {
                            try {
                                WechatUserInfoRes res = GsonHelper.getGson().fromJson(resultStr, WechatUserInfoRes.class);
                                // Any non-null parse counts as success; the user info fields are
                                // not checked.
                                if (res != null) {
                                    callback.onResult(true, res, "");
                                } else {
                                    callback.onResult(false, null, App.getInstance().getString(R.string.wechat_login_failed));
                                }
                            } catch (JsonSyntaxException exception) {
                                callback.onResult(false, null, App.getInstance().getString(R.string.wechat_login_failed));
                            }
                        }
                    } else {
                        callback.onResult(false, null, App.getInstance().getString(R.string.wechat_login_failed));
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                // `callback` is read without a null check on this path, so it must be non-null.
                callback.onResult(false, null, DLException.getException(App.getInstance(), throwable).getExceptionMsg());
            }

        });
        return call;
    }

    /**
     * `grant_type` `authorization_code` selects the standard OAuth 2.0 code-for-token exchange.
     * Capacity 4 matches the four keys.
     */
    private Map<String, String> buildWechatTokenParams(String code) {
        Map<String, String> params = new HashMap<>(4);
        params.put("appid", "");
        params.put("secret", "");
        params.put("code", code);
        params.put("grant_type", "authorization_code");
        return params;
    }


    private Map<String, String> buildWechatUserInfoParams(String accessToken, String openId) {
        // Capacity 2 matches the two query keys.
        Map<String, String> params = new HashMap<>(2);
        params.put("access_token", accessToken);
        params.put("openid", openId);
        return params;
    }
}
