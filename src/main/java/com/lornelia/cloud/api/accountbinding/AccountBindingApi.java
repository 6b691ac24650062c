/*
 * Sends account bind, unbind and user-info requests through a Retrofit service and reports each
 * outcome to a callback supplied by the caller. Bind and unbind build a parameter map, add an
 * 'auth' signature from SignUtil.sign over the joined parameters, and pass the whole map through
 * SignUtil.encrypt before posting it to the same accountBinding endpoint. Their response carries
 * an encrypted data field that is decrypted and parsed as AccountBindingRes. The user-info request
 * sends its three fields without signing or encrypting and gets a UserInfoRes back directly. Each
 * public method enqueues the call asynchronously and returns it so the caller can cancel it, and a
 * null callback means the outcome is ignored.
 */
package com.lornelia.cloud.api.accountbinding;

import com.lornelia.base.components.AppInfo;
import com.lornelia.base.io.exception.DLException;
import com.lornelia.base.util.GsonHelper;
import com.lornelia.cloud.R;
import com.lornelia.cloud.api.callback.BindAccountCallback;
import com.lornelia.cloud.api.callback.UserInfoCallback;
import com.lornelia.cloud.bean.BaseEncryptData;
import com.lornelia.cloud.data.io.accountbinding.AccountBindingRes;
import com.lornelia.cloud.data.io.accountbinding.PlatformData;
import com.lornelia.cloud.data.io.accountbinding.UserInfoRes;
import com.lornelia.dlbaselib.util.ParamSigner;
import com.lornelia.dlbaselib.util.SignUtil;
import com.lornelia.gamestream.core.api.RetrofitClient;
import com.lornelia.gamestream.core.utils.GSLog;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccountBindingApi {

    /**
     * 账号绑定
     */
    public Call bindAccount(String userName, String password, String data, BindAccountCallback callback) {
        // data goes into the map exactly as given. The map sent is the encrypted one returned by
        // the builder, not the plain one.
        Map<String, String> map = buildBindParams(userName, password, data);
        // Bind and unbind hit the same accountBinding method and differ only in their 'method' and
        // 'data' parameters.
        Call<BaseEncryptData> userBinding = RetrofitClient.createServiceYun(AccountBindingService.class).accountBinding(map);
        userBinding.enqueue(new Callback<BaseEncryptData>() {
            @Override
            public void onResponse(Call<BaseEncryptData> call, Response<BaseEncryptData> response) {
                if (callback != null) {
                    // Success needs an HTTP 2xx, a body and a non-null encrypted data field. Any
                    // other response, including a 2xx with null data, reports failure with the
                    // generic server_err text.
                    if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                        // Decrypted with the same key argument that buildBindParams passes to
                        // encrypt, so the two must stay in step.
                        String decrypt = SignUtil.decrypt(response.body().getData(), "officalNetworkSecret");
                        GSLog.info("=====decryptAES====> " + decrypt);
                        try {
                            // Only JSON syntax errors are caught, and they become a server_err
                            // failure. If the decrypted text is empty, Gson returns null, so
                            // success can be reported with null data.
                            AccountBindingRes accountBindingRes = GsonHelper.getGson().fromJson(decrypt, AccountBindingRes.class);
                            callback.onBindResult(true, accountBindingRes, "");
                        } catch (JsonSyntaxException e) {
                            callback.onBindResult(false, null, AppInfo.getContext().getString(R.string.server_err));
                        }
                    } else {
                        callback.onBindResult(false, null, AppInfo.getContext().getString(R.string.server_err));
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseEncryptData> call, Throwable t) {
                if (callback != null) {
                    // Network errors, timeouts and cancelled calls arrive here and are turned into
                    // a readable message by DLException.getException.
                    callback.onBindResult(false, null, DLException.getException(AppInfo.getContext(), t).getExceptionMsg());
                }
            }
        });
        // Returned after enqueue, so the request is already in flight when the caller receives it.
        return userBinding;
    }

    /**
     * 解除绑定
     */
    public Call unbindAccount(String userName, String password, String platform, final BindAccountCallback callback) {
        // platform is wrapped by the builder into the JSON data field. The caller does not pass
        // data directly as it does for bind.
        Map<String, String> map = buildUnbindParams(userName, password, platform);
        Call<BaseEncryptData> userUnbinding = RetrofitClient.createServiceYun(AccountBindingService.class).accountBinding(map);
        userUnbinding.enqueue(new Callback<BaseEncryptData>() {
            @Override
            public void onResponse(Call<BaseEncryptData> call, Response<BaseEncryptData> response) {
                if (callback != null) {
                    if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {

                        String decrypt = SignUtil.decrypt(response.body().getData(), "officalNetworkSecret");
                        GSLog.info("=====decryptAES====> " + decrypt);
                        try {
                            AccountBindingRes accountBindingRes = GsonHelper.getGson().fromJson(decrypt, AccountBindingRes.class);
                            // Same decrypt-and-parse path as binding, but results go to
                            // onUnbindResult.
                            callback.onUnbindResult(true, accountBindingRes, "");
                        } catch (JsonSyntaxException e) {
                            callback.onUnbindResult(false, null, AppInfo.getContext().getString(R.string.server_err));
                        }
                    } else {
                        callback.onUnbindResult(false, null, AppInfo.getContext().getString(R.string.server_err));
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseEncryptData> call, Throwable t) {
                if (callback != null) {
                    callback.onUnbindResult(false, null, DLException.getException(AppInfo.getContext(), t).getExceptionMsg());
                }
            }
        });
        return userUnbinding;
    }

    /**
     * 组装绑定 参数
     */
    private Map<String, String> buildBindParams(String userName, String password, String data) {
        // The map ends up holding eight entries: seven request fields plus auth.
        Map<String, String> map = new HashMap<>(8);
        map.put("event", "platformBind");
        map.put("method", "bindingRelationship");
        map.put("uname", userName);
        map.put("pwd", password);
        map.put("mark", "1");
        map.put("version", AppInfo.getVersionCode() + "");
        map.put("data", data);

        // Signing must happen after every other field is set and before auth is added. That way
        // auth covers all seven fields but not itself, and any field added after this line would
        // go unsigned.
        String signText = ParamSigner.join(map);
        String md5 = SignUtil.sign(signText);
        map.put("auth", md5);

        // What is sent is the map returned by SignUtil.encrypt from the signed map.
        return SignUtil.encrypt(map, "officalNetworkSecret");
    }

    /**
     * 用户信息
     */
    public Call getUserInfo(String userName, String password, String token, final UserInfoCallback callback) {
        Map<String, String> params = buildUserInfoParams(userName, password, token);
        // The response type is UserInfoRes itself, so there is no decrypt or JSON parse step as in
        // bind and unbind.
        Call<UserInfoRes> accessCode = RetrofitClient.createServiceYun(AccountBindingService.class).getUserInfo(params);
        accessCode.enqueue(new Callback<UserInfoRes>() {
            @Override
            public void onResponse(Call<UserInfoRes> call, Response<UserInfoRes> response) {
                if (callback != null) {
                    // Any 2xx with a body counts as success. The fields inside UserInfoRes are not
                    // checked here.
                    if (response.isSuccessful() && response.body() != null) {
                        callback.onUserInfoResult(true, response.body(), "");
                    } else {
                        callback.onUserInfoResult(false, null, AppInfo.getContext().getString(R.string.server_err));
                    }
                }
            }

            @Override
            public void onFailure(Call<UserInfoRes> call, Throwable t) {
                if (callback != null) {
                    callback.onUserInfoResult(false, null, DLException.getException(AppInfo.getContext(), t).getExceptionMsg());
                }
            }

        });
        return accessCode;
    }

    /**
     * Only three fields: no event, method, version, signature or encryption.
     */
    private Map<String, String> buildUserInfoParams(String userName, String password, String token) {
        Map<String, String> map = new HashMap<>(3);
        map.put("uname", userName);
        map.put("pwd", password);
        map.put("token", token);
        return map;
    }

    /**
     * 组装解绑参数
     */
    private Map<String, String> buildUnbindParams(String userName, String password, String platform) {
        Map<String, String> params = new HashMap<>(8);
        params.put("event", "platformBind");
        params.put("method", "disengagement");
        params.put("uname", userName);
        params.put("pwd", password);
        params.put("mark", "1");
        params.put("version", AppInfo.getVersionCode() + "");

        // The data field holds the platform as PlatformData serialized by the shared Gson
        // instance. It has to be in the map before signing.
        PlatformData platformData = new PlatformData();
        platformData.setPlatform(platform);
        String data = GsonHelper.getGson().toJson(platformData);
        params.put("data", data);

        // Same sign-then-encrypt order as buildBindParams, with 'disengagement' as the method.
        String signText = ParamSigner.join(params);
        String md5 = SignUtil.sign(signText);
        params.put("auth", md5);

        return SignUtil.encrypt(params, "officalNetworkSecret");
    }

}
