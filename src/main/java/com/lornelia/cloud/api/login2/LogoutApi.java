/*
 * Sends logout requests through Retrofit. logout builds signed parameters from the stored phone
 * number and token, enqueues them on ApiFactory.getApi() and reports the outcome to an optional
 * callback. logoutSilently signs only the given login name, sends it through getYunApi() and
 * ignores the outcome. Both return the already enqueued Call so a caller can cancel it.
 */
package com.lornelia.cloud.api.login2;

import com.lornelia.base.components.AppInfo;
import com.lornelia.cloud.R;
import com.lornelia.cloud.api.callback.VoidResultCallback;
import com.lornelia.cloud.bean.SimpleResult;
import com.lornelia.cloud.mode.ApiFactory;
import com.lornelia.cloud.util.SpUtil;
import com.lornelia.dlbaselib.util.ParamSigner;
import com.lornelia.dlbaselib.util.SignUtil;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 退出登录接口
 */
public class LogoutApi {


    /**
     * 注销登录
     */
    public Call logout(final VoidResultCallback callback) {
        // Credentials are read from preferences at call time, so they must still be stored when
        // logout is called.
        final Call<SimpleResult> call = ApiFactory.getApi().loginOut(buildLogoutParams());
        call.enqueue(new Callback<SimpleResult>() {
            @Override
            public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
                if (callback != null) {
                    // A non-2xx status or an empty body is reported as a server error, with true
                    // passed as the first argument.
                    if (!response.isSuccessful() || response.body() == null) {
                        callback.onResult(true, AppInfo.getContext().getString(R.string.server_err));
                        return;
                    }
                    SimpleResult result = response.body();
                    if (!result.isSuccess()) {
                        callback.onResult(true, result.getMsg());
                    } else {
                        // Success is signalled through onStart instead of onResult, so callers
                        // must treat onStart as completion.
                        callback.onStart();//登出成功
                    }
                }
            }

            @Override
            public void onFailure(Call<SimpleResult> call, Throwable t) {
                if (callback != null) {
                    // Any transport failure, not only a timeout, yields the timeout message.
                    callback.onResult(true, AppInfo.getContext().getString(R.string.net_timeOut));
                }
            }
        });
        return call;
    }

    /**
     * 静默退出
     */
    public Call logoutSilently(String loginName) {
        Map<String, String> params = new HashMap<>(2);
        params.put("uname", loginName);
        // The signature is computed while the map holds only uname, so auth never signs itself.
        params.put("auth", SignUtil.sign(ParamSigner.join(params)));
        Call<SimpleResult> call = ApiFactory.getYunApi().loginOut(params);
        call.enqueue(new Callback<SimpleResult>() {
            @Override
            public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
            }

            @Override
            public void onFailure(Call<SimpleResult> call, Throwable t) {
            }
        });
        return call;
    }

    private Map<String, String> buildLogoutParams() {
        Map<String, String> params = new HashMap<>(4);
        String userName = (String) SpUtil.get(AppInfo.getContext(), "UserPhoneNum", "");
        String token = (String) SpUtil.get(AppInfo.getContext(), "UserToken", "");
        params.put("uname", userName);
        params.put("token", token);
        params.put("mark", "1");
        // The signature is added last so that it covers uname, token and mark. Missing preferences
        // sign as empty strings.
        params.put("auth", SignUtil.sign(ParamSigner.join(params)));
        return params;
    }
}
