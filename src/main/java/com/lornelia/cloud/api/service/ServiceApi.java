/*
 * Wraps the product and server-management endpoints: product info, service state, server reset,
 * reporting usable IDCs, switching servers and fetching prompts. Each method builds a parameter
 * map, picks an identity where needed (the device id with tourists=1 for visitors, otherwise the
 * stored phone number with tourists=0), signs the map with auth put last and enqueues the call.
 * getServiceState and getPrompt also encrypt the whole map with a named key and decrypt the
 * response's data field with the same key, then parse it with Gson into an ApiResponse. Callbacks
 * receive either parsed data or a localized error string, and every method returns its Call right
 * away.
 */
package com.lornelia.cloud.api.service;

import com.lornelia.base.components.AppInfo;
import com.lornelia.cloud.R;
import com.lornelia.cloud.api.callback.SimpleStringCallback;
import com.lornelia.cloud.api.callback.TipCallback;
import com.lornelia.cloud.api.callback.UsableIdcCallback;
import com.lornelia.cloud.api.callback.ErrorMessageCallback;
import com.lornelia.cloud.api.callback.ServiceStateCallback;
import com.lornelia.cloud.api.callback.ServiceInfoCallback;
import com.lornelia.cloud.bean.BaseEncryptData;
import com.lornelia.cloud.bean.ServiceInfo;
import com.lornelia.cloud.bean.ServiceState;
import com.lornelia.cloud.bean.SimpleResult;
import com.lornelia.cloud.bean.TipBeanData;
import com.lornelia.cloud.bean.UsableIdc;
import com.lornelia.cloud.mode.ApiFactory;
import com.lornelia.cloud.mode.ApiResponse;
import com.lornelia.cloud.util.SpUtil;
import com.lornelia.cloud.util.UserUtil;
import com.lornelia.dlbaselib.util.ParamSigner;
import com.lornelia.dlbaselib.util.SignUtil;
import com.lornelia.gamestream.core.computers.IdentityManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 业务相关接口
 */
public class ServiceApi {

    /**
     * Requests product details through the Yun API; the result goes to onSuccess only when the
     * response carries non-null data.
     */
    public Call getServiceInfo(String productCode, final ServiceInfoCallback callback) {
        Map<String, String> params = new HashMap<>(5);
        params.put("op_type", "get_productsInfo");
        params.put("product_code", productCode);
        params.put("source", "1");
        // visual_group is "1" for a logged-in user and "2" otherwise, so the same product code can
        // be asked for under two different groups.
        params.put("visual_group", UserUtil.isLoggedIn() ? "1" : "2");
        params.put("auth", SignUtil.sign(ParamSigner.join(params)));
        Call<ApiResponse<ServiceInfo>> call = ApiFactory.getYunApi().getServiceInfo(params);
        call.enqueue(new Callback<ApiResponse<ServiceInfo>>() {
            @Override
            public void onResponse(Call<ApiResponse<ServiceInfo>> call, Response<ApiResponse<ServiceInfo>> response) {
                if (callback != null) {
                    // Catches a missing body before isSuccessful is checked, so the data access
                    // below never sees a null body.
                    if (response == null || response.body() == null) {
                        callback.onResult(true, AppInfo.getContext().getString(R.string.server_err));
                        return;
                    }
                    if (response.isSuccessful()) {
                        ApiResponse<ServiceInfo> res = response.body();
                        if (res.getData() == null) {
                            callback.onResult(true, AppInfo.getContext().getString(R.string.server_err));
                        } else {
                            callback.onSuccess(res.getData());
                        }
                    } else {
                        callback.onResult(true, AppInfo.getContext().getString(R.string.server_err));
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<ServiceInfo>> call, Throwable t) {
                if (callback != null) {
                    // Network failures pass false with the raw exception message, which may be
                    // null, unlike the other methods that substitute a localized string.
                    callback.onResult(false, t.getMessage());
                }
            }
        });
        return call;
    }

    /**
     * 获取服务状态
     */
    public Call getServiceState(String productCode, final ServiceStateCallback callback) {
        // Capacity 4 covers productCode, uname, tourists and auth.
        Map<String, String> params = new HashMap<>(4);
        params.put("productCode", productCode);
        // 游客状态获取设备码
        if (UserUtil.getUserType().equals("visitor")) {
            // Visitors have no stored phone number, so the device id stands in as uname and
            // tourists is set to 1.
            params.put("uname", IdentityManager.getDeviceId(AppInfo.getContext()));
            params.put("tourists", "1"); // 游客必传1
        } else {
            params.put("uname", (String) SpUtil.get(AppInfo.getContext(), "UserPhoneNum", ""));
            params.put("tourists", "0");
        }
        // The signature is added before encryption, so it becomes part of the encrypted payload.
        params.put("auth", SignUtil.sign(ParamSigner.join(params)));

        // The whole map is encrypted with the "totalControlSecret" key name, and decrypting the
        // response below must use the same key name.
        Call<BaseEncryptData> call = ApiFactory.getApi().getServiceState(SignUtil.encrypt(params, "totalControlSecret"));
        call.enqueue(new Callback<BaseEncryptData>() {
            @Override
            public void onResponse(Call<BaseEncryptData> call, Response<BaseEncryptData> response) {
                if (callback != null) {
                    if (response == null || !response.isSuccessful() || response.body() == null || response.body().getData() == null) {
                        callback.onResult(false, AppInfo.getContext().getString(R.string.server_err));
                    } else {
                        // A null result from decrypt is treated like a server error rather than
                        // being handed to Gson.
                        String body = SignUtil.decrypt(response.body().getData(), "totalControlSecret");
                        if (body == null) {
                            callback.onResult(false, AppInfo.getContext().getString(R.string.server_err));
                        } else {
                            Gson gson = new Gson();
                            // The anonymous TypeToken subclass keeps the generic type
                            // ApiResponse<List<ServiceState>>, which a plain class literal would
                            // lose to erasure.
                            ApiResponse<List<ServiceState>> apiResponse = gson.fromJson(body, new TypeToken<ApiResponse<List<ServiceState>>>() {
                            }.getType());
                            // A failed flag, missing data or an empty list all end in
                            // onResult(false, "") with no message.
                            if (apiResponse == null || apiResponse.getData() == null || !apiResponse.isSuccess() || apiResponse.getData().size() <= 0) {
                                callback.onResult(false, "");
                            } else {
                                // Only the first state in the list is used; any further entries
                                // are dropped.
                                callback.onSuccess(apiResponse.getData().get(0));
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseEncryptData> call, Throwable t) {
                if (callback != null) {
                    callback.onResult(false, t.getMessage());
                }
            }
        });
        return call;
    }

    /**
     * 重置服务器
     */
    public Call resetServer(String cid, String cType, final SimpleStringCallback callback) {
        // No uname is sent here; the server is identified by cid and c_type, plus the visitor
        // flag.
        Map<String, String> params = new HashMap<>(4);
        params.put("cid", cid);
        params.put("c_type", cType);
        // 游客状态标记
        if (UserUtil.getUserType().equals("visitor")) {
            params.put("tourists", "1"); // 游客必传1
        } else {
            params.put("tourists", "0");
        }
        params.put("auth", SignUtil.sign(ParamSigner.join(params)));
        Call<SimpleResult> call = ApiFactory.getApi().resetServer(params);
        call.enqueue(new Callback<SimpleResult>() {
            @Override
            public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
                if (callback != null) {
                    // A non-2xx status or a missing body reports true with the generic server
                    // error.
                    if (!response.isSuccessful() || response.body() == null) {
                        callback.onResult(true, AppInfo.getContext().getString(R.string.server_err));
                    } else {
                        // Any parsed body, whatever its success flag, is passed to onFailure with
                        // the server's msg, so the caller has to tell the cases apart from that
                        // message.
                        callback.onFailure(response.body().getMsg());
                    }
                }
            }

            @Override
            public void onFailure(Call<SimpleResult> call, Throwable t) {
                if (callback != null) {
                    callback.onResult(true, AppInfo.getContext().getString(R.string.net_timeOut));
                }
            }
        });
        return call;
    }

    //上传可用的idc列表
    public Call uploadUsableIdcList(List<UsableIdc> usableIdcList, String productCode, final boolean
            showToast, final UsableIdcCallback callback) {
        // Identity is chosen the same way as in getServiceState: the device id for visitors and
        // the stored phone number for others.
        Map<String, String> params = new HashMap<>(5);
        // 游客状态获取设备码
        if (UserUtil.getUserType().equals("visitor")) {
            params.put("uname", IdentityManager.getDeviceId(AppInfo.getContext()));
            params.put("tourists", "1"); // 游客必传1
        } else {
            params.put("uname", (String) SpUtil.get(AppInfo.getContext(), "UserPhoneNum", ""));
            params.put("tourists", "0");
        }
        // The list is sent as one JSON string field; an empty list is serialized as "[]" and still
        // posted.
        params.put("idc_list", new Gson().toJson(usableIdcList));
        params.put("productCode", productCode);
        params.put("auth", SignUtil.sign(ParamSigner.join(params)));
        Call<ApiResponse<UsableIdc>> call = ApiFactory.getApi().uploadUsableIdcList(params);
        call.enqueue(new Callback<ApiResponse<UsableIdc>>() {
            @Override
            public void onResponse(Call<ApiResponse<UsableIdc>> call, Response<ApiResponse<UsableIdc>> response) {
                if (callback != null) {
                    if (response.isSuccessful() && response.body() != null) {
                        ApiResponse<UsableIdc> res = response.body();
                        if (res.isSuccess()) {
                            // showToast is passed through only on this success path, along with
                            // the full response and its msg.
                            callback.onResponse(res, showToast, res.getMsg());
                        } else {
                            // A server-side rejection forwards the server's msg with true, as the
                            // transport and HTTP errors below do with their localized strings.
                            callback.onResult(true, res.getMsg());
                        }
                    } else {
                        callback.onResult(true, AppInfo.getContext().getString(R.string.server_err));
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<UsableIdc>> call, Throwable t) {
                if (callback != null) {
                    callback.onResult(true, AppInfo.getContext().getString(R.string.net_timeOut));
                }
            }
        });
        return call;
    }


    /**
     * 切换服务器
     */
    public Call changeServer(String idcId, final ErrorMessageCallback callback) {
        // The request carries only the uname, the target idc_id and the signature, with no visitor
        // handling.
        Map<String, String> params = new HashMap<>(3);
        params.put("uname", (String) SpUtil.get(AppInfo.getContext(), "UserPhoneNum", ""));
        params.put("idc_id", idcId);
        params.put("auth", SignUtil.sign(ParamSigner.join(params)));
        Call<SimpleResult> call = ApiFactory.getApi().changeServer(params);
        call.enqueue(new Callback<SimpleResult>() {
            @Override
            public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
                if (callback != null) {
                    if (response.isSuccessful() && response.body() != null) {
                        if (response.body().isSuccess()) {
                            // A successful switch is reported through onError with an empty
                            // string, while a rejection goes to onResult with the server's msg.
                            callback.onError("");
                        } else {
                            callback.onResult(true, response.body().getMsg());
                        }
                    } else {
                        callback.onResult(true, AppInfo.getContext().getString(R.string.server_err));
                    }
                }
            }

            @Override
            public void onFailure(Call<SimpleResult> call, Throwable t) {
                if (callback != null) {
                    callback.onResult(true, AppInfo.getContext().getString(R.string.net_timeOut));
                }
            }
        });
        return call;
    }

    /**
     * 获取提示信息接口
     */
    public Call getPrompt(final String type, final TipCallback callback) {
        // Sends the stored uname, the stored "UserPsw" value and the prompt type, all encrypted
        // with the "officalNetworkSecret" key name; the response data is decrypted with the same
        // key name.
        Map<String, String> params = new HashMap<>();
        String userName = (String) SpUtil.get(AppInfo.getContext(), "UserPhoneNum", "");
        String userPwd = (String) SpUtil.get(AppInfo.getContext(), "UserPsw", "");
        params.put("uname", userName);
        params.put("pwd", userPwd);
        params.put("type", type);
        params.put("auth", SignUtil.sign(ParamSigner.join(params)));

        Call<BaseEncryptData> call = ApiFactory.getYunApi().getPrompt(SignUtil.encrypt(params, "officalNetworkSecret"));
        call.enqueue(new Callback<BaseEncryptData>() {
            @Override
            public void onResponse(Call<BaseEncryptData> call, Response<BaseEncryptData> response) {
                // When the callback is null, the status is not 2xx, or the body or its data is
                // missing, the method returns without calling the callback at all.
                if (callback != null && response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                    String body = SignUtil.decrypt(response.body().getData(), "officalNetworkSecret");
                    // A failed decrypt is also dropped silently, so the caller gets neither
                    // onResponse nor onResult.
                    if (body != null) {
                        Gson gson = new Gson();
                        ApiResponse<TipBeanData> apiResponse = gson.fromJson(body, new TypeToken<ApiResponse<TipBeanData>>() {
                        }.getType());
                        // On success the original type is passed back with the response, so one
                        // callback can tell apart replies to different prompt requests.
                        if (apiResponse.isSuccess()) {
                            callback.onResponse(apiResponse, type);
                        } else {
                            callback.onResult(false, "");
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseEncryptData> call, Throwable t) {
                if (callback != null) {
                    // Network failures give the same false and empty message as a rejected prompt,
                    // so the caller cannot tell the two apart.
                    callback.onResult(false, "");
                }
            }
        });
        return call;
    }

}
