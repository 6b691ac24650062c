/*
 * Sends the app's phone, verification-code and account-binding login requests and reports each
 * outcome asynchronously to a caller-supplied callback. Each public method asks a private builder
 * for a parameter map and passes it to a Retrofit `LoginService` call from
 * `RetrofitClient.createServiceYun`. The call is enqueued and returned without waiting. Every
 * builder puts the `auth` signature in last, computed over the keys already in the map. Callback
 * outcomes follow one pattern: a successful HTTP response delivers the parsed body, a non-2xx
 * status becomes the generic `server_err` string, and a transport failure becomes the message
 * `DLException` derives from the throwable.
 */
package com.lornelia.cloud.api.login;

import com.lornelia.base.components.AppInfo;
import com.lornelia.base.io.DLFailLog;
import com.lornelia.base.io.exception.DLException;
import com.lornelia.base.util.GsonHelper;
import com.lornelia.cloud.App;
import com.lornelia.cloud.R;
import com.lornelia.cloud.api.callback.AlicomParamsCallback;
import com.lornelia.cloud.api.callback.OneKeyLoginCallback;
import com.lornelia.cloud.api.callback.OneKeyLoginResultCallback;
import com.lornelia.cloud.bean.PartnerData;
import com.lornelia.cloud.data.io.login.AlicomLoginParams;
import com.lornelia.cloud.data.io.login.AlicomParamsRes;
import com.lornelia.cloud.data.io.login.LoginUserData;
import com.lornelia.cloud.data.io.login.OneKeyLoginRes;
import com.lornelia.cloud.util.DeviceUtils;
import com.lornelia.cloud.util.PartnerDataHolder;
import com.lornelia.gamestream.core.api.RetrofitClient;
import com.lornelia.gamestream.core.computers.IdentityManager;
import com.lornelia.gamestream.core.utils.GSLog;
import com.lornelia.dlbaselib.util.ParamSigner;
import com.lornelia.dlbaselib.util.SignUtil;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds no mutable state, so each request gets its own map and Call and requests do not affect one
 * another.
 */
public class LoginApi {

    /**
     * Used by `createFailLog` as both the tag and the class name of every failure log.
     */
    private static final String LOG_TAG = "LoginApi";

    /**
     * 一键登录
     */
    public Call mobileLogin(String data, final OneKeyLoginCallback callback) {
        // The event is `mobile_login`; `data` goes into the map unchanged, next to the device and
        // partner fields.
        Map<String, String> args = buildMobileLoginParams(data);
        // Every login event in this class except the parameter fetch goes through the same
        // `oneKeyLogin` service method; the `event` entry in the map is what tells the requests
        // apart.
        Call<OneKeyLoginRes> call = RetrofitClient.createServiceYun(LoginService.class)
                .oneKeyLogin(args);
        call.enqueue(new Callback<OneKeyLoginRes>() {
            @Override
            public void onResponse(Call<OneKeyLoginRes> call, Response<OneKeyLoginRes> response) {
                if (callback != null) {
                    // Any 2xx passes the body straight through, so a response without a body
                    // reaches `onSuccess` as null; the check and login-check variants below also
                    // test the body.
                    if (response.isSuccessful()) {
                        callback.onSuccess(response.body());
                    } else {
                        // The status code and error body are dropped; the caller only sees the
                        // localized `server_err` text.
                        callback.onFailure(AppInfo.getContext().getString(R.string.server_err));
                    }
                }
            }

            @Override
            public void onFailure(Call<OneKeyLoginRes> call, Throwable throwable) {
                if (callback != null) {
                    String url = "";
                    // The fail log only carries the throwable and labels here; the message is then
                    // taken from the throwable it holds.
                    DLFailLog failLog = createFailLog(url, "doOneKeyLogin", throwable);
                    String msg = DLException.getException(AppInfo.getContext(), failLog.getThrowable()).getExceptionMsg();
                    callback.onFailure(msg);
                }
            }
        });
        // The Call is returned so the caller can cancel it; the callback fires at most once for
        // this enqueue.
        return call;
    }

    /**
     * 验证码登录
     */
    public Call verificationCodeLogin(String phoneNum, String yzmCode, final OneKeyLoginCallback callback) {
        // The phone number and code are packed into a `LoginUserData` JSON string rather than sent
        // as separate keys.
        Map<String, String> args = buildYzmLoginParams(phoneNum, yzmCode);
        Call<OneKeyLoginRes> call = RetrofitClient.createServiceYun(LoginService.class)
                .oneKeyLogin(args);
        call.enqueue(new Callback<OneKeyLoginRes>() {
            @Override
            public void onResponse(Call<OneKeyLoginRes> call, Response<OneKeyLoginRes> response) {
                if (callback != null) {
                    if (response.isSuccessful()) {
                        callback.onSuccess(response.body());
                    } else {
                        callback.onFailure(AppInfo.getContext().getString(R.string.server_err));
                    }
                }
            }

            @Override
            public void onFailure(Call<OneKeyLoginRes> call, Throwable throwable) {
                // Logs before the null check, so a failure is recorded even when no callback was
                // given.
                GSLog.info("----> " + throwable.getMessage());
                if (callback != null) {
                    String url = "";
                    DLFailLog failLog = createFailLog(url, "doVerificationCodeLogin", throwable);
                    String msg = DLException.getException(AppInfo.getContext(), failLog.getThrowable()).getExceptionMsg();
                    callback.onFailure(msg);
                }
            }
        });
        return call;
    }

    /**
     * 一键登录先检测mobile_login_check
     */
    public Call mobileLoginCheck(String mobile, String accessCode, final OneKeyLoginCallback callback) {
        // The mobile and access code are serialized to JSON under `data` by the builder, with
        // event `mobile_login_check`.
        Map<String, String> args = buildMobileLoginCheckParams(mobile, accessCode);
        Call<OneKeyLoginRes> call = RetrofitClient.createServiceYun(LoginService.class)
                .oneKeyLogin(args);
        call.enqueue(new Callback<OneKeyLoginRes>() {
            @Override
            public void onResponse(Call<OneKeyLoginRes> call, Response<OneKeyLoginRes> response) {
                if (callback != null) {
                    // Unlike `mobileLogin`, an empty 2xx body counts as a failure here.
                    if (response.isSuccessful() && response.body() != null) {
                        callback.onSuccess(response.body());
                    } else {
                        callback.onFailure(AppInfo.getContext().getString(R.string.server_err));
                    }
                }
            }

            @Override
            public void onFailure(Call<OneKeyLoginRes> call, Throwable throwable) {
                if (callback != null) {
                    String url = "";
                    // This path reuses the function label of the code login in its fail log.
                    DLFailLog failLog = createFailLog(url, "doVerificationCodeLogin", throwable);
                    String msg = DLException.getException(AppInfo.getContext(), failLog.getThrowable()).getExceptionMsg();
                    callback.onFailure(msg);
                }
            }
        });
        return call;
    }

    /**
     * 账号绑定校验
     */
    public Call bindCheck(String platform, String uniqueId, final OneKeyLoginResultCallback callback) {
        // The binding check sends only platform and unique ID; no device fields or partner token
        // are added.
        Map<String, String> args = buildBindCheckParams(platform, uniqueId);
        Call<OneKeyLoginRes> call = RetrofitClient.createServiceYun(LoginService.class)
                .oneKeyLogin(args);
        call.enqueue(new Callback<OneKeyLoginRes>() {
            @Override
            public void onResponse(Call<OneKeyLoginRes> call, Response<OneKeyLoginRes> response) {
                // `onResult(success, body, message)` carries an empty message on success and a
                // null body on failure. This method reads `callback` without a null check, so it
                // must be non-null.
                if (response.isSuccessful() && response.body() != null) {
                    callback.onResult(true, response.body(), "");
                } else {
                    callback.onResult(false, null, App.getInstance().getString(R.string.server_err));
                }
            }

            @Override
            public void onFailure(Call<OneKeyLoginRes> call, Throwable throwable) {
                if (callback != null) {
                    callback.onResult(false, null, DLException
                            .getException(App.getInstance(), throwable).getExceptionMsg());
                }
            }
        });
        return call;
    }

    /**
     * Uses the builder that leaves `event` blank and passes `data` through. `callback` is read
     * without a null check in `onResponse`, so callers must supply one.
     */
    public Call oneKeyLogin(String data, final OneKeyLoginCallback callback) {
        Map<String, String> args = buildOneKeyParams(data);
        Call<OneKeyLoginRes> call = RetrofitClient.createServiceYun(LoginService.class)
                .oneKeyLogin(args);
        call.enqueue(new Callback<OneKeyLoginRes>() {
            @Override
            public void onResponse(Call<OneKeyLoginRes> call, Response<OneKeyLoginRes> response) {
                if (response.isSuccessful() && response.body() != null) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onFailure(AppInfo.getContext().getString(R.string.server_err));
                }
            }

            @Override
            public void onFailure(Call<OneKeyLoginRes> call, Throwable throwable) {
                if (callback != null) {
                    callback.onFailure(DLException
                            .getException(App.getInstance(), throwable).getExceptionMsg());
                }
            }
        });
        return call;
    }

    /**
     * Key order in the HashMap is not insertion order; `ParamSigner.join` decides how the entries
     * are combined for signing.
     */
    private Map<String, String> buildOneKeyParams(String data) {
        PartnerData partnerData = PartnerDataHolder.getPartnerData(AppInfo.getContext());
        Map<String, String> args = new HashMap<>();
        args.put("event", "");
        args.put("mark","1");
        args.put("version", "" + AppInfo.getVersionCode());
        args.put("imei", DeviceUtils.getImei(AppInfo.getContext()));
        args.put("udid", IdentityManager.getDeviceId(AppInfo.getContext()));
        // Without partner data, `token` and `channel_code` are omitted, not sent empty, so the
        // signature covers fewer keys.
        if (partnerData != null) {
            // The `+ ""` forces string concatenation. For example, app key "abc" with partner ID
            // "12" signs "abc12".
            String token =
                    SignUtil.sign(partnerData.getAppKey() + "" + partnerData.getPartnalId());
            args.put("token", token);
            args.put("channel_code", partnerData.getChannelId());
        }
        args.put("data", data);
        // `auth` is computed before it is added, so it signs every other key. Any key put after
        // this line would not be covered.
        args.put("auth", SignUtil.sign(ParamSigner.join(args)));
        return args;
    }

    private Map<String, String> buildBindCheckParams(String platform, String uniqueId) {
        // Capacity 5 fits the four fields plus `auth`.
        Map<String, String> args = new HashMap<>(5);
        args.put("event", "bind_check");
        args.put("mark","1");
        args.put("platform", platform);
        args.put("uniqueId", uniqueId);
        args.put("auth",SignUtil.sign(ParamSigner.join(args)));
        return args;
    }

    /**
     * 获取阿里云parames
     */
    public Call getAlicomParams(String mobile, final AlicomParamsCallback callback) {
        // Sends a `mobile_login_init` request with just the mobile number and hands the parsed
        // `AlicomParamsRes` back on success.
        Map<String, String> args = buildMobileLoginInitParams(mobile);
        Call<AlicomParamsRes> call = RetrofitClient.createServiceYun(LoginService.class)
                .getAlicomParams(args);
        call.enqueue(new Callback<AlicomParamsRes>() {
            @Override
            public void onResponse(Call<AlicomParamsRes> call, Response<AlicomParamsRes> response) {
                if (callback != null) {
                    if (response.isSuccessful() && response.body() != null) {
                        callback.onSuccess(response.body());
                    } else {
                        callback.onFailure(AppInfo.getContext().getString(R.string.server_err));
                    }
                }
            }

            @Override
            public void onFailure(Call<AlicomParamsRes> call, Throwable throwable) {
                if (callback != null) {
                    callback.onFailure(DLException
                            .getException(AppInfo.getContext(), throwable).getExceptionMsg());
                }
            }
        });
        return call;
    }

    private Map<String, String> buildMobileLoginInitParams(String mobile) {
        Map<String, String> args = new HashMap<>();
        args.put("mobile", mobile);
        args.put("mark","1");
        args.put("event", "mobile_login_init");
        // The smallest signed map: mobile, mark and event, then `auth` over those three.
        args.put("auth", SignUtil.sign(ParamSigner.join(args)));
        return args;
    }

    private Map<String, String> buildMobileLoginCheckParams(String mobile, String accessCode) {
        PartnerData partnerData = PartnerDataHolder.getPartnerData(AppInfo.getContext());
        // Same device and partner fields as the other login builders, but `data` is built here
        // from the two arguments.
        Map<String, String> args = new HashMap<>(9);
        args.put("event", "mobile_login_check");
        args.put("mark","1");
        args.put("version", "" + AppInfo.getVersionCode());
        args.put("imei", DeviceUtils.getImei(AppInfo.getContext()));
        args.put("udid", IdentityManager.getDeviceId(AppInfo.getContext()));
        if (partnerData != null) {
            String paramToken =
                    SignUtil.sign(partnerData.getAppKey() + "" + partnerData.getPartnalId());
            args.put("token", paramToken);
            args.put("channel_code", partnerData.getChannelId());
        }
        AlicomLoginParams alicomLoginParams = new AlicomLoginParams();
        alicomLoginParams.setAccessCode(accessCode);
        alicomLoginParams.setMobile(mobile);
        // Gson turns the two values into one JSON string, so the signature covers that string as a
        // whole.
        String alicomLoginParamsData = GsonHelper.getGson().toJson(alicomLoginParams);
        args.put("data", alicomLoginParamsData);
        args.put("auth", SignUtil.sign(ParamSigner.join(args)));
        return args;
    }

    private Map<String, String> buildMobileLoginParams(String data) {
        PartnerData partnerData = PartnerDataHolder.getPartnerData(AppInfo.getContext());
        Map<String, String> args = new HashMap<>(9);
        args.put("event", "mobile_login");
        args.put("mark","1");
        args.put("version", "" + AppInfo.getVersionCode());
        args.put("imei", DeviceUtils.getImei(AppInfo.getContext()));
        args.put("udid", IdentityManager.getDeviceId(AppInfo.getContext()));
        if (partnerData != null) {
            String token =
                    SignUtil.sign(partnerData.getAppKey() + "" + partnerData.getPartnalId());
            args.put("token", token);
            args.put("channel_code", partnerData.getChannelId());
        }
        args.put("data", data);
        args.put("auth", SignUtil.sign(ParamSigner.join(args)));
        return args;
    }


    /**
     * The first argument is the phone number; it is stored as mobile in `LoginUserData`.
     */
    private Map<String, String> buildYzmLoginParams(String data, String yzmCode) {
        Map<String, String> args = new HashMap<>(9);
        PartnerData partnerData = PartnerDataHolder.getPartnerData(AppInfo.getContext());
        args.put("event", "yzm_login");
        args.put("mark","1");
        args.put("version", "" + AppInfo.getVersionCode());
        args.put("imei", DeviceUtils.getImei(AppInfo.getContext()));
        args.put("udid", IdentityManager.getDeviceId(AppInfo.getContext()));
        if (partnerData != null) {
            String token =
                    SignUtil.sign(partnerData.getAppKey() + "" + partnerData.getPartnalId());
            args.put("token", token);
            args.put("channel_code", partnerData.getChannelId());
        }

        LoginUserData loginUserData = new LoginUserData();
        loginUserData.setMobile(data);
        loginUserData.setYzm_code(yzmCode);
        String realData = GsonHelper.getGson().toJson(loginUserData);
        args.put("data", realData);
        // Signed last, as in the other builders, so the JSON `data` is included.
        args.put("auth", SignUtil.sign(ParamSigner.join(args)));
        return args;
    }

    /**
     * Copies the function name, URL and throwable into a new `DLFailLog`, with `LOG_TAG` as both
     * tag and class name.
     */
    private DLFailLog createFailLog(String url, String functionName, Throwable throwable) {
        DLFailLog failLog = new DLFailLog(1);
        failLog.setFunctionName(functionName);
        failLog.setUrl(url);
        failLog.setThrowable(throwable);
        failLog.setTag(LOG_TAG);
        failLog.setClassName(LOG_TAG);
        return failLog;
    }

    public static final String LOGIN_TYPE_3 = "3";
    public static final String LOGIN_TYPE_4 = "4";

}
