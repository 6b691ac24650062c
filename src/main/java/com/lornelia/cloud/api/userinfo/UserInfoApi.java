/*
 * Wraps the user-account requests. Each method builds its parameters, enqueues a Retrofit call and
 * turns the response into one of a few callback shapes, then returns the Call so the caller can
 * cancel it. Signed requests put the fields into a map and then add an auth entry that SignUtil
 * computes over ParamSigner's join of the fields already present, so auth must be added last. The
 * nickname change also encrypts the whole map and decrypts the reply with SECRET. Failure text
 * comes from message, which picks the server's text or a localized default, or from failure, which
 * maps the exception.
 */
package com.lornelia.cloud.api.userinfo;

import android.text.TextUtils;

import com.lornelia.base.components.AppInfo;
import com.lornelia.base.io.exception.DLException;
import com.lornelia.cloud.R;
import com.lornelia.cloud.api.callback.ActivationCodeCallback;
import com.lornelia.cloud.api.callback.PairStringCallback;
import com.lornelia.cloud.api.callback.SetQueueAssistCallback;
import com.lornelia.cloud.api.callback.StringPairCallback;
import com.lornelia.cloud.api.callback.StringSuccessFailureCallback;
import com.lornelia.cloud.api.callback.UserInfoUpdateCallback;
import com.lornelia.cloud.bean.BaseEncryptData;
import com.lornelia.cloud.bean.SimpleResult;
import com.lornelia.cloud.bean.UserInfo;
import com.lornelia.cloud.data.io.ResponseBean;
import com.lornelia.cloud.data.io.user.ActivationCodeRes;
import com.lornelia.cloud.data.io.user.DLUserManager;
import com.lornelia.cloud.data.io.user.SetQueueAssistRes;
import com.lornelia.cloud.mode.ApiFactory;
import com.lornelia.cloud.mode.ApiResponse;
import com.lornelia.cloud.util.CryptoUtil;
import com.lornelia.dlbaselib.util.ParamSigner;
import com.lornelia.dlbaselib.util.SignUtil;
import com.lornelia.gamestream.core.api.RetrofitClient;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 用户信息: 拉取详情、上传头像、改昵称、绑定或更换手机、调试激活码、排队助手开关.
 * 每个方法返回 Call, 界面离开时可以取消. 失败回调里的 true 表示有信息要提示.
 */
public class UserInfoApi {
    /**
     * Key for encrypting the nickname request and decrypting its reply; the server must use the
     * same value.
     */
    private static final String SECRET = "officalNetworkSecret";

    /**
     * 用户详情. status 10003 是登录失效.
     */
    public Call fetchUserInfo(String uname, String pwd, String token, final UserInfoUpdateCallback callback) {
        // Credentials and token go straight to the service, and no signature is added for this
        // request.
        Call<ApiResponse<UserInfo>> call = ApiFactory.getYunApi().getUserInfo(uname, pwd, token);
        call.enqueue(new Callback<ApiResponse<UserInfo>>() {
            @Override
            public void onResponse(Call<ApiResponse<UserInfo>> call, Response<ApiResponse<UserInfo>> response) {
                ApiResponse<UserInfo> body = response.body();
                // Success needs a body, a success status and data; a success status with null data
                // falls through to the generic error branch.
                if (body != null && body.isSuccess() && body.getData() != null) {
                    callback.onUserInfo(body.getData());
                } else if (body != null && body.getStatus() == 10003) {
                    // Login expiry is reported with the first flag true and the second false plus
                    // the server's message, so the caller can tell it apart from an ordinary
                    // failure, where the flags are reversed.
                    callback.onResult(true, false, body.getMsg());
                } else {
                    callback.onResult(false, true, message(body));
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<UserInfo>> call, Throwable t) {
                // Network and parsing failures are turned into readable text through DLException.
                callback.onResult(false, true, failure(t));
            }
        });
        return call;
    }

    /**
     * 上传头像 (已压缩的图片).
     */
    public Call uploadFile(String phone, File file, final StringSuccessFailureCallback callback) {
        Call<SimpleResult> call = ApiFactory.getYunApi().upload(ApiFactory.buildAvatarBody(phone, file));
        call.enqueue(new Callback<SimpleResult>() {
            @Override
            public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
                SimpleResult body = response.body();
                if (body != null && body.isSuccess()) {
                    // The success text passed on is the server's own msg, which may be empty.
                    callback.onSuccess(body.getMsg());
                } else {
                    callback.onFailure(message(body));
                }
            }

            @Override
            public void onFailure(Call<SimpleResult> call, Throwable t) {
                callback.onFailure(failure(t));
            }
        });
        return call;
    }

    /**
     * 改昵称, 走加密通道; 成功时 onInfo(提示, 新昵称).
     */
    public Call changeNickname(final String name, final StringPairCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("uname", DLUserManager.getUserInfo().getUserName());
        params.put("nickname", name);
        // auth is computed from the two fields above and only then added, so it must stay the last
        // put; fields added after it would be left out of the signature.
        params.put("auth", SignUtil.sign(ParamSigner.join(params)));
        // The whole map, auth included, is encrypted with SECRET before it is sent.
        Call<BaseEncryptData> call = ApiFactory.getYunApi().changeNickname(SignUtil.encrypt(params, SECRET));
        call.enqueue(new Callback<BaseEncryptData>() {
            @Override
            public void onResponse(Call<BaseEncryptData> call, Response<BaseEncryptData> response) {
                // A missing body skips decryption, so result is null and the failure branch uses
                // the generic server error text.
                ApiResponse result = response.body() == null ? null : CryptoUtil.decryptResponse(response.body(), SECRET);
                if (result != null && result.isSuccess()) {
                    // The nickname the caller passed in is handed back; none is read from the
                    // reply.
                    callback.onInfo(result.getMsg(), name);
                } else {
                    callback.onResult(true, message(result));
                }
            }

            @Override
            public void onFailure(Call<BaseEncryptData> call, Throwable t) {
                callback.onResult(true, failure(t));
            }
        });
        return call;
    }

    /**
     * 提交手机验证码: type 为 resetMobile (绑定新号) 或 validModifyMobileYzm (验证原号).
     */
    public Call submitMobileCode(final String pno, String code, String type, final PairStringCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("mobile", pno);
        params.put("yzm", code);
        params.put("uname", DLUserManager.getUserInfo().getUserName());
        // Signed only after all four fields are in the map.
        params.put("auth", SignUtil.sign(ParamSigner.join(params)));
        Call<SimpleResult> call = ApiFactory.getYunApi().bindPhone(params);
        call.enqueue(new Callback<SimpleResult>() {
            @Override
            public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
                SimpleResult body = response.body();
                if (body != null && body.isSuccess()) {
                    // The phone number is echoed in both outcomes so the caller knows which number
                    // the result is for.
                    callback.onSuccess(pno, body.getMsg());
                } else {
                    callback.onResult(pno, true, message(body));
                }
            }

            @Override
            public void onFailure(Call<SimpleResult> call, Throwable t) {
                callback.onResult(pno, true, failure(t));
            }
        });
        return call;
    }

    /**
     * 调试激活码.
     */
    public Call checkActivationCode(String code, final ActivationCodeCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        params.put("auth", SignUtil.sign(ParamSigner.join(params)));
        // Uses UserInfoService from the shared RetrofitClient instead of the ApiFactory service
        // the methods above use.
        Call<ActivationCodeRes> call = RetrofitClient.createService(UserInfoService.class).checkActivationCode(params);
        call.enqueue(new Callback<ActivationCodeRes>() {
            @Override
            public void onResponse(Call<ActivationCodeRes> call, Response<ActivationCodeRes> response) {
                // Any parsed body counts as success, and the caller receives the raw body to
                // inspect; an HTTP error with no body gives false and null.
                callback.onResult(response.body() != null, response.body(), message(null));
            }

            @Override
            public void onFailure(Call<ActivationCodeRes> call, Throwable t) {
                callback.onResult(false, null, failure(t));
            }
        });
        return call;
    }

    /**
     * 排队助手开关: open 为 "1" 或 "0".
     */
    public Call setQueueAssist(String userName, String open, final SetQueueAssistCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("uname", userName);
        params.put("queue_assist", open);
        params.put("auth", SignUtil.sign(ParamSigner.join(params)));
        Call<SetQueueAssistRes> call = RetrofitClient.createService(UserInfoService.class).setQueueAssist(params);
        call.enqueue(new Callback<SetQueueAssistRes>() {
            @Override
            public void onResponse(Call<SetQueueAssistRes> call, Response<SetQueueAssistRes> response) {
                SetQueueAssistRes body = response.body();
                // Reports the success flag, the body (null when there is none) and a message that
                // is either the server's text or the generic error.
                callback.onResult(body != null && body.isSuccess(), body, message(body));
            }

            @Override
            public void onFailure(Call<SetQueueAssistRes> call, Throwable t) {
                callback.onResult(false, null, failure(t));
            }
        });
        return call;
    }

    private static String message(ResponseBean body) {
        // Example: a body with msg "ok" gives "ok", while a null body or an empty msg gives the
        // server_err string.
        return body != null && !TextUtils.isEmpty(body.getMsg()) ? body.getMsg()
                : AppInfo.getContext().getString(R.string.server_err);
    }

    private static String failure(Throwable t) {
        // Maps the throwable to DLException's message using the app context.
        return DLException.getException(AppInfo.getContext(), t).getExceptionMsg();
    }
}
