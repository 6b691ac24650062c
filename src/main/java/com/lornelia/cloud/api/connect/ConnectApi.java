/*
 * Wraps the remote-connection HTTP endpoints used to obtain, queue for, confirm, switch, release
 * and repair a connection. Each public method builds a String-to-String parameter map, adds an
 * "auth" entry last from SignUtil.sign over ParamSigner.join of the entries already present,
 * enqueues an asynchronous Retrofit call and returns that Call so the caller can cancel it.
 * Identity comes from storage at call time: the saved phone number for members, the device id for
 * visitors, plus the current network state. Results go to the supplied callback, or are dropped
 * when it is null. The first six methods use RetrofitClient.createService(ConnectService.class)
 * and report transport errors through DLException; the rest use ApiFactory and mostly map failures
 * to the server_err or net_timeOut string resources.
 */
package com.lornelia.cloud.api.connect;

import android.text.TextUtils;

import com.lornelia.base.components.AppInfo;
import com.lornelia.base.io.exception.DLException;
import com.lornelia.cloud.R;
import com.lornelia.cloud.api.callback.ConnectByAssistCallback;
import com.lornelia.cloud.api.callback.ConnectCallback;
import com.lornelia.cloud.api.callback.ConnectResultCallback;
import com.lornelia.cloud.api.callback.GetIpCallback;
import com.lornelia.cloud.api.callback.IntResultCallback;
import com.lornelia.cloud.api.callback.MealCallback;
import com.lornelia.cloud.api.callback.MealResponseCallback;
import com.lornelia.cloud.api.callback.MealSelectCallback;
import com.lornelia.cloud.api.callback.MealUpdateCallback;
import com.lornelia.cloud.api.callback.PayConfirmCallback;
import com.lornelia.cloud.api.callback.QueueCallback;
import com.lornelia.cloud.api.callback.RepairServerCallback;
import com.lornelia.cloud.api.callback.SimpleMessageCallback;
import com.lornelia.cloud.api.callback.SimpleResultCallback;
import com.lornelia.cloud.api.callback.TestDelayCallback;
import com.lornelia.cloud.api.callback.TestServerCallback;
import com.lornelia.cloud.api.callback.TripleStringCallback;
import com.lornelia.cloud.bean.Cdata;
import com.lornelia.cloud.bean.Connect;
import com.lornelia.cloud.bean.PayComfirm;
import com.lornelia.cloud.bean.SimpleResult;
import com.lornelia.cloud.bean.TestDelayServerData;
import com.lornelia.cloud.data.io.connect.ConnectServiceByAssistRes;
import com.lornelia.cloud.data.io.connect.GetIpRes;
import com.lornelia.cloud.data.io.connect.RepairServerRes;
import com.lornelia.cloud.data.io.connect.TestServerRes;
import com.lornelia.cloud.mode.ApiFactory;
import com.lornelia.cloud.mode.ApiResponse;
import com.lornelia.cloud.util.PackageUtils;
import com.lornelia.cloud.util.SpUtil;
import com.lornelia.cloud.util.UserUtil;
import com.lornelia.dlbaselib.util.ParamSigner;
import com.lornelia.dlbaselib.util.SignUtil;
import com.lornelia.gamestream.core.api.RetrofitClient;
import com.lornelia.gamestream.core.computers.IdentityManager;
import com.fennevia.util.NetUtil;
import com.google.gson.Gson;
import com.fennevia.util.Logger;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Has no fields, so instances keep no state between calls. Every method reads the user type, phone
 * number, token and network state again when it runs, so a login or network change takes effect on
 * the next request.
 */
public class ConnectApi {

    /**
     * Sends uname, login_name and productcode as given, plus nettype, all signed by
     * buildLoginParams. A 2xx response with a body gives onResult(true, body, ""); an error status
     * or empty body gives onResult(false, null, server_err text).
     */
    public Call connectByAssist(String uname, String loginName, String productCode, ConnectByAssistCallback callback) {
        Map<String, String> params = buildLoginParams(uname, loginName, productCode);
        Call<ConnectServiceByAssistRes> call =
                RetrofitClient.createService(ConnectService.class).doConnectServiceByAssist(params);

        call.enqueue(new Callback<ConnectServiceByAssistRes>() {
            @Override
            public void onResponse(Call<ConnectServiceByAssistRes> call, Response<ConnectServiceByAssistRes> response) {
                // The request is sent whether or not a callback is supplied; a null callback only
                // means the outcome is discarded. Every callback in this class is guarded the same
                // way.
                if (callback == null) return;
                if (response.isSuccessful() && response.body() != null) {
                    callback.onResult(true, response.body(), "");
                } else {
                    callback.onResult(false, null, AppInfo.getContext().getString(R.string.server_err));
                }
            }

            @Override
            public void onFailure(Call<ConnectServiceByAssistRes> call, Throwable t) {
                if (callback == null) return;
                // DLException turns the Throwable into a context-aware message, so the caller sees
                // text for the actual transport error rather than the generic net_timeOut string
                // that the ApiFactory-based methods below use.
                String msg = DLException.getException(AppInfo.getContext(), t).getExceptionMsg();
                callback.onResult(false, null, msg);
            }
        });
        // Retrofit delivers a cancelled call to onFailure, so cancelling the returned Call still
        // reaches the callback as onResult(false, null, msg).
        return call;
    }

    /**
     * Takes the same inputs as connect, in a different order (timeSlotIn, isWellRes, productCode),
     * and goes through ConnectService with a flag-style ConnectResultCallback. buildServiceParams
     * produces the same keys that buildConnectParams does.
     */
    public Call connectChoice(String timeSlotIn, String isWellRes, String productCode, boolean isTimeSlotNotice, ConnectResultCallback callback) {
        Map<String, String> params = buildServiceParams(timeSlotIn, isWellRes, productCode, isTimeSlotNotice);
        Call<Connect> call = RetrofitClient.createService(ConnectService.class).doConnectServiceChoice(params);

        call.enqueue(new Callback<Connect>() {
            @Override
            public void onResponse(Call<Connect> call, Response<Connect> response) {
                if (callback == null) return;
                if (response.isSuccessful() && response.body() != null) {
                    callback.onResult(true, response.body(), "");
                } else {
                    callback.onResult(false, null, AppInfo.getContext().getString(R.string.server_err));
                }
            }

            @Override
            public void onFailure(Call<Connect> call, Throwable t) {
                if (callback == null) return;
                String msg = DLException.getException(AppInfo.getContext(), t).getExceptionMsg();
                callback.onResult(false, null, msg);
            }
        });
        return call;
    }

    /**
     * Takes no request data from the caller; buildIpParams decides from the user type whether a
     * uname is sent alongside the fixed type and idc values.
     */
    public Call queryIp(GetIpCallback callback) {
        Map<String, String> params = buildIpParams();
        Call<GetIpRes> call = RetrofitClient.createService(ConnectService.class).getIp(params);

        call.enqueue(new Callback<GetIpRes>() {
            @Override
            public void onResponse(Call<GetIpRes> call, Response<GetIpRes> response) {
                if (callback == null) return;
                if (response.isSuccessful() && response.body() != null) {
                    callback.onResult(true, response.body(), "");
                } else {
                    callback.onResult(false, null, AppInfo.getContext().getString(R.string.server_err));
                }
            }

            @Override
            public void onFailure(Call<GetIpRes> call, Throwable t) {
                if (callback == null) return;
                String msg = DLException.getException(AppInfo.getContext(), t).getExceptionMsg();
                callback.onResult(false, null, msg);
            }
        });
        return call;
    }

    /**
     * The caller supplies uname directly instead of having it read from storage, and trunk is
     * optional. See buildIdcParams for the omission rule.
     */
    public Call queryIdcList(String uname, String trunk, TestDelayCallback callback) {
        Map<String, String> params = buildIdcParams(uname, trunk);
        Call<TestDelayServerData> call = RetrofitClient.createService(ConnectService.class).getIdcList(params);
        call.enqueue(new Callback<TestDelayServerData>() {
            @Override
            public void onResponse(Call<TestDelayServerData> call, Response<TestDelayServerData> response) {
                if (callback == null) return;
                if (response.isSuccessful() && response.body() != null) {
                    callback.onResult(true, response.body(), "");
                } else {
                    callback.onResult(false, null, AppInfo.getContext().getString(R.string.server_err));
                }
            }

            @Override
            public void onFailure(Call<TestDelayServerData> call, Throwable t) {
                if (callback == null) return;
                String msg = DLException.getException(AppInfo.getContext(), t).getExceptionMsg();
                callback.onResult(false, null, msg);
            }
        });
        return call;
    }

    /**
     * Signs and sends only cid. The request shape matches testServer; the two differ only in
     * endpoint and response type.
     */
    public Call repairConnect(String cid, RepairServerCallback callback) {
        Map<String, String> params = buildRepairParams(cid);
        Call<RepairServerRes> call = RetrofitClient.createService(ConnectService.class).doRepairServiceConnect(params);
        call.enqueue(new Callback<RepairServerRes>() {
            @Override
            public void onResponse(Call<RepairServerRes> call, Response<RepairServerRes> response) {
                if (callback == null) return;

                if (response.isSuccessful() && response.body() != null) {
                    callback.onResult(true, response.body(), "");
                } else {
                    callback.onResult(false, null, AppInfo.getContext().getString(R.string.server_err));
                }
            }

            @Override
            public void onFailure(Call<RepairServerRes> call, Throwable t) {
                if (callback == null) return;
                String msg = DLException.getException(AppInfo.getContext(), t).getExceptionMsg();
                callback.onResult(false, null, msg);
            }
        });
        return call;
    }

    /**
     * buildCidParams yields the same two entries, cid and auth, that buildRepairParams yields for
     * repairConnect.
     */
    public Call testServer(String cid, TestServerCallback callback) {
        Map<String, String> params = buildCidParams(cid);
        Call<TestServerRes> call = RetrofitClient.createService(ConnectService.class).doGetTestServerRes(params);
        call.enqueue(new Callback<TestServerRes>() {
            @Override
            public void onResponse(Call<TestServerRes> call, Response<TestServerRes> response) {
                if (callback == null) return;
                if (response.isSuccessful() && response.body() != null) {
                    callback.onResult(true, response.body(), "");
                } else {
                    callback.onResult(false, null, AppInfo.getContext().getString(R.string.server_err));
                }
            }

            @Override
            public void onFailure(Call<TestServerRes> call, Throwable t) {
                if (callback == null) return;
                String msg = DLException.getException(AppInfo.getContext(), t).getExceptionMsg();
                callback.onResult(false, null, msg);
            }
        });
        return call;
    }

    /**
     * Uses ApiFactory.getYunApi() rather than getApi() like the later methods. Only members are
     * identified here: the stored phone number is sent, with "" as the fallback, and no tourists
     * flag is added.
     */
    public Call checkServiceAuthority(String productCode, SimpleResultCallback callback) {
        Map<String, String> params = new HashMap<String, String>(4);

        // op_type is a fixed value in the signed map, so it selects the server-side check and is
        // covered by auth.
        params.put("op_type", "judge_userAstrict");
        params.put("uname", (String) SpUtil.get(AppInfo.getContext(),
                "UserPhoneNum", ""));
        params.put("product_code", productCode);
        // the signature covers every parameter added so far
        String auth = SignUtil.sign(ParamSigner.join(params));
        params.put("auth", auth);

        Call<SimpleResult> call = ApiFactory.getYunApi().getServiceAuthority(params);
        call.enqueue(new Callback<SimpleResult>() {
            @Override
            public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
                if (callback == null) return;
                if (response.isSuccessful() && response.body() != null) {
                    callback.onSuccess(response.body());
                } else {
                    // The flag passed to onResult is true for both an error status and a transport
                    // failure; only the message (server_err vs net_timeOut) tells them apart. This
                    // is the reverse of the first group, where false marks failure.
                    callback.onResult(true,
                            AppInfo.getContext().getString(R.string.server_err));
                }
            }

            @Override
            public void onFailure(Call<SimpleResult> call, Throwable t) {
                if (callback == null) return;
                callback.onResult(true,
                        AppInfo.getContext().getString(R.string.net_timeOut));
            }
        });
        return call;
    }

    /**
     * Builds the same fields as connectChoice but sends them through ApiFactory.getApi() to a
     * ConnectCallback with separate onSuccess/onFailure. The body's own success state is not
     * inspected here; any non-null 2xx body goes to onSuccess.
     */
    public Call connect(String productCode, String timeSlotIn, String isWellRes,
            boolean isTimeSlotNotice, ConnectCallback callback) {
        Map<String, String> params = buildConnectParams(productCode, timeSlotIn, isWellRes, isTimeSlotNotice);
        Call<Connect> call = ApiFactory.getApi().connect(params);
        call.enqueue(new Callback<Connect>() {
            @Override
            public void onResponse(Call<Connect> call, Response<Connect> response) {
                if (callback == null) return;
                if (response.isSuccessful() && response.body() != null) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onFailure(AppInfo.getContext()
                            .getString(R.string.server_err));
                }
            }

            @Override
            public void onFailure(Call<Connect> call, Throwable t) {
                if (callback == null) return;
                callback.onFailure(AppInfo.getContext()
                        .getString(R.string.net_timeOut));
            }
        });
        return call;
    }

    /**
     * buildQueueParams appends "&vip=<vip>" to the sent cque_data; the callback gets cqueData as
     * given, so a re-join after cancelling the old queue sends the vip flag once.
     */
    public Call joinQueue(String cqueData, boolean isTimeSlotIn, String gameMark, QueueCallback callback) {
        // data and sData only copy cqueData into an effectively final local the anonymous callback
        // can capture. The vip suffix is appended inside buildQueueParams to its own parameter, so
        // this copy stays as the caller passed it.
        String data = cqueData;

        Map<String, String> params = buildQueueParams(cqueData, isTimeSlotIn, gameMark);
        final String sData = data;
        Call<ApiResponse<Connect.QueBean>> call = ApiFactory.getApi().joinQue(params);
        call.enqueue(new Callback<ApiResponse<Connect.QueBean>>() {
            @Override
            public void onResponse(Call<ApiResponse<Connect.QueBean>> call, Response<ApiResponse<Connect.QueBean>> response) {
                if (callback == null) return;
                if (response.isSuccessful() && response.body() != null) {
                    callback.onResponse(response.body(), sData);
                } else {
                    // An error status gives onResult(false, "") while a transport failure gives
                    // onResult(true, net_timeOut), so in this method the flag separates the two
                    // failure kinds.
                    callback.onResult(false, "");
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Connect.QueBean>> call, Throwable t) {
                if (callback == null) return;
                callback.onResult(true, AppInfo.getContext().getString(R.string.net_timeOut));
            }
        });
        return call;
    }

    /**
     * sData is not put into the request; it is only handed back through onMessage when the server
     * reports success. The request identifies only the user.
     */
    public Call cancelQueue(final String sData, SimpleMessageCallback callback) {
        Map<String, String> params = new HashMap<String, String>(3);

        // Visitors are identified by device id with tourists=1; everyone else by the stored phone
        // number with tourists=0. joinQueue, via buildQueueParams, uses the same rule, so a cancel
        // names the same uname the join did.
        if (UserUtil.getUserType().equals("visitor")) {
            params.put("uname", IdentityManager.getDeviceId(AppInfo.getContext()));
            params.put("tourists", "1");
        } else {
            params.put("uname", (String) SpUtil.get(AppInfo.getContext(),
                    "UserPhoneNum", ""));
            params.put("tourists", "0");
        }
        String auth = SignUtil.sign(ParamSigner.join(params));
        params.put("auth", auth);
        Call<SimpleResult> call = ApiFactory.getApi().cancelQue(params);
        call.enqueue(new Callback<SimpleResult>() {
            @Override
            public void onResponse(Call<SimpleResult> call,
                    Response<SimpleResult> response) {
                if (callback == null) return;
                if (response.isSuccessful() && response.body() != null) {
                    SimpleResult result = response.body();
                    // A 2xx body is not enough here: the SimpleResult's own success flag decides
                    // between onMessage(sData) and onResult(true, server msg).
                    if (result.isSuccess()) {
                        callback.onMessage(sData);
                    } else {
                        callback.onResult(true, result.getMsg());
                    }
                } else {
                    callback.onResult(true,
                            AppInfo.getContext().getString(R.string.server_err));
                }
            }

            @Override
            public void onFailure(Call<SimpleResult> call, Throwable t) {
                if (callback == null) return;
                callback.onResult(true,
                        AppInfo.getContext().getString(R.string.net_timeOut));
            }
        });
        return call;
    }

    /**
     * consume_data is passed through unchanged and only members are identified. netType is the
     * numeric network state turned into a string by concatenation.
     */
    public Call ensureConsume(String consumeData, final String gameMark, MealUpdateCallback callback) {
        Map<String, String> params = new HashMap<String, String>(4);
        params.put("uname", (String) SpUtil.get(AppInfo.getContext(),
                "UserPhoneNum", ""));
        params.put("consume_data", consumeData);
        params.put("netType", NetUtil.getNetworkState(AppInfo.getContext()) + "");
        String auth = SignUtil.sign(ParamSigner.join(params));
        params.put("auth", auth);

        Call<ApiResponse<Connect.Meal>> call = ApiFactory.getApi().ensureConsume(params);
        call.enqueue(new Callback<ApiResponse<Connect.Meal>>() {
            @Override
            public void onResponse(Call<ApiResponse<Connect.Meal>> call,
                    Response<ApiResponse<Connect.Meal>> response) {
                if (callback == null) return;

                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse<Connect.Meal> apiResponse = response.body();
                    // A Meal reaches onSuccess only when the HTTP status, the envelope's success
                    // flag and its data all check out. gameMark is never sent to the server; it is
                    // stamped on the returned Meal so the callback can tell which game the result
                    // belongs to.
                    if (apiResponse.isSuccess() && apiResponse.getData() != null) {
                        apiResponse.getData().setGame_mark(gameMark);
                        callback.onSuccess(apiResponse.getData());
                    } else {
                        // Example: a 2xx envelope with success false and msg "x" gives
                        // onResult(true, "x"). An error status instead gives onResult(false,
                        // server_err text).
                        callback.onResult(true, apiResponse.getMsg());
                    }
                } else {
                    callback.onResult(false, AppInfo.getContext().getString(R.string.server_err));
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Connect.Meal>> call, Throwable t) {
                if (callback == null) return;
                callback.onResult(true, AppInfo.getContext().getString(R.string.net_timeOut));
            }
        });
        return call;
    }

    /**
     * Only the resid field of the consume_data JSON is sent, renamed to resourceid. Parsing
     * happens synchronously on the caller's thread before anything is enqueued, so a malformed
     * string fails here and no request is made.
     */
    public Call cancelServer(final String consume_data, IntResultCallback callback) {
        Cdata cData = new Gson().fromJson(consume_data, Cdata.class);
        Map<String, String> params = new HashMap<String, String>(2);

        params.put("resourceid", cData.getResid());
        String auth = SignUtil.sign(ParamSigner.join(params));
        params.put("auth", auth);
        Call<SimpleResult> call = ApiFactory.getApi().cancelServer(params);

        call.enqueue(new Callback<SimpleResult>() {
            @Override
            public void onResponse(Call<SimpleResult> call,
                    Response<SimpleResult> response) {
                if (callback == null) return;

                // Success requires the body's own success flag as well as a 2xx body. Every
                // IntResultCallback call in this class passes -1 as its first argument.
                if (response.isSuccessful() && response.body() != null && response
                        .body().isSuccess()) {
                    callback.onMessages(-1);
                    Logger.log("BY000", "cancelConnect success");
                } else {
                    // The failure reports carry no message, so the callback cannot distinguish a
                    // refused cancel from an error status. Logger records which branch was taken.
                    callback.onResult(-1, false, "");
                    Logger.log("BY000", "cancelConnect false");
                }
            }

            @Override
            public void onFailure(Call<SimpleResult> call, Throwable t) {
                // Unlike the other handlers, this one does not return early on a null callback, so
                // the failure is logged either way.
                if (callback != null) {
                    callback.onResult(-1, false, "");
                }
                Logger.log("BY000", "cancelConnect false1");
            }
        });
        return call;
    }

    /**
     * Combines ensureConsume's result handling with the visitor-aware identity used by joinQueue:
     * visitors send their device id as uname. An error status gives onResult(false, "") with no
     * message text, unlike ensureConsume's server_err.
     */
    public Call ensureConnect(String confirmData, final String gameMark, MealSelectCallback callback) {
        Map<String, String> params = new HashMap<String, String>(5);

        params.put("confirm_data", confirmData);
        if (UserUtil.getUserType().equals("visitor")) {
            params.put("uname", IdentityManager.getDeviceId(AppInfo.getContext()));
            params.put("tourists", "1");
        } else {
            params.put("uname", (String) SpUtil.get(AppInfo.getContext(),
                    "UserPhoneNum", ""));
            params.put("tourists", "0");
        }
        params.put("netType", NetUtil.getNetworkState(AppInfo.getContext()) + "");
        String auth = SignUtil.sign(ParamSigner.join(params));
        params.put("auth", auth);

        Call<ApiResponse<Connect.Meal>> call = ApiFactory.getApi().ensureConnect(params);
        call.enqueue(new Callback<ApiResponse<Connect.Meal>>() {
            @Override
            public void onResponse(Call<ApiResponse<Connect.Meal>> call,
                    Response<ApiResponse<Connect.Meal>> response) {
                if (callback == null) return;

                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse<Connect.Meal> apiResponse = response.body();
                    if (apiResponse.isSuccess() && apiResponse.getData() != null) {
                        apiResponse.getData().setGame_mark(gameMark);
                        callback.onSuccess(apiResponse.getData());
                    } else {
                        callback.onResult(true, apiResponse.getMsg());
                    }
                } else {
                    callback.onResult(false, "");
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Connect.Meal>> call, Throwable t) {
                if (callback == null) return;
                callback.onResult(true, AppInfo.getContext().getString(R.string.net_timeOut));
            }
        });
        return call;
    }

    /**
     * Identifies only members and passes the PayComfirm body whole to onSuccess without checking
     * any success field inside it, so server-side refusals also arrive through onSuccess.
     */
    public Call confirmAnliang(String anliangConfirmData, PayConfirmCallback callback) {
        Map<String, String> params = new HashMap<String, String>(4);
        params.put("uname", (String) SpUtil.get(AppInfo.getContext(),
                "UserPhoneNum", ""));
        params.put("anliang_confirm_data", anliangConfirmData);
        params.put("netType", NetUtil.getNetworkState(AppInfo.getContext()) + "");
        String auth = SignUtil.sign(ParamSigner.join(params));
        params.put("auth", auth);

        Call<PayComfirm> call = ApiFactory.getApi().anliangConfirm(params);
        call.enqueue(new Callback<PayComfirm>() {
            @Override
            public void onResponse(Call<PayComfirm> call, Response<PayComfirm> response) {
                if (callback == null) return;

                if (response.isSuccessful() && response.body() != null) {
                    PayComfirm apiResponse = response.body();
                    callback.onSuccess(apiResponse);
                } else {
                    callback.onResult(true, AppInfo.getContext().getString(R.string.server_err));
                }
            }

            @Override
            public void onFailure(Call<PayComfirm> call, Throwable t) {
                if (callback == null) return;
                callback.onResult(true, AppInfo.getContext().getString(R.string.net_timeOut));
            }
        });
        return call;
    }

    /**
     * Unlike ensureConsume, the whole ApiResponse is handed on even when it reports failure. The
     * game mark is set only when it reports success and carries data.
     */
    public Call enterTimeLenMode(String consumeData, final String gameMark, MealResponseCallback callback) {
        Map<String, String> params = new HashMap<String, String>(4);

        params.put("uname", (String) SpUtil.get(AppInfo.getContext(),
                "UserPhoneNum", ""));
        params.put("consume_data", consumeData);
        params.put("netType", NetUtil.getNetworkState(AppInfo.getContext()) + "");
        String auth = SignUtil.sign(ParamSigner.join(params));
        params.put("auth", auth);

        Call<ApiResponse<Connect.Meal>> call = ApiFactory.getApi().enterTimeLenMode(params);
        call.enqueue(new Callback<ApiResponse<Connect.Meal>>() {
            @Override
            public void onResponse(Call<ApiResponse<Connect.Meal>> call,
                    Response<ApiResponse<Connect.Meal>> response) {
                if (callback == null) return;
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().isSuccess() && response.body().getData() != null) {
                        response.body().getData().setGame_mark(gameMark);
                    }
                    // The callback must check the envelope itself. A failed or data-less envelope
                    // arrives here unchanged and without a game mark.
                    callback.onResponse(response.body());
                } else {
                    callback.onResult(true, AppInfo.getContext().getString(R.string.server_err));
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Connect.Meal>> call, Throwable t) {
                if (callback == null) return;
                callback.onResult(true, AppInfo.getContext().getString(R.string.net_timeOut));
            }
        });
        return call;
    }

    /**
     * switch_type is always "1" in this method. The game mark handling follows enterTimeLenMode.
     */
    public Call switchStatus(String cid, final String gameMark, MealCallback callback) {
        Map<String, String> params = new HashMap<String, String>(4);

        // No uname or tourists flag is sent; cid, the fixed switch_type and netType are the only
        // signed request fields.
        params.put("cid", cid);
        params.put("switch_type", "1");
        params.put("netType", NetUtil.getNetworkState(AppInfo.getContext()) + "");
        String auth = SignUtil.sign(ParamSigner.join(params));
        params.put("auth", auth);

        Call<ApiResponse<Connect.Meal>> call = ApiFactory.getApi().switchStatus(params);
        call.enqueue(new Callback<ApiResponse<Connect.Meal>>() {
            @Override
            public void onResponse(Call<ApiResponse<Connect.Meal>> call,
                    Response<ApiResponse<Connect.Meal>> response) {
                if (callback == null) return;
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().isSuccess() && response.body().getData() != null) {
                        response.body().getData().setGame_mark(gameMark);
                    }
                    callback.onResponse(response.body());
                } else {
                    callback.onResult(true, AppInfo.getContext().getString(R.string.server_err));
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Connect.Meal>> call, Throwable t) {
                if (callback == null) return;
                callback.onResult(true, AppInfo.getContext().getString(R.string.net_timeOut));
            }
        });
        return call;
    }

    /**
     * cid and cType are sent and also handed back with the text, so onSuccess can pair the reply
     * with the request. Visitors are flagged with tourists=1 but no uname is sent.
     */
    public Call getReleaseTxt(final String cid, final String cType, TripleStringCallback callback) {
        Map<String, String> params = new HashMap<String, String>(4);
        params.put("cid", cid);
        params.put("c_type", cType);
        if (UserUtil.getUserType().equals("visitor")) {
            params.put("tourists", "1");
        } else {
            params.put("tourists", "0");
        }
        String auth = SignUtil.sign(ParamSigner.join(params));
        params.put("auth", auth);
        Call<SimpleResult> call = ApiFactory.getApi().getReleaseTxt(params);
        call.enqueue(new Callback<SimpleResult>() {
            @Override
            public void onResponse(Call<SimpleResult> call,
                    Response<SimpleResult> response) {
                if (callback == null) return;
                if (response.isSuccessful() && response.body() != null) {
                    // The body's success flag is not checked, so whatever getTxt returns, null
                    // included, reaches onSuccess.
                    callback.onSuccess(cid, cType, response.body().getTxt());
                } else {
                    callback.onResult(true, AppInfo.getContext().getString(R.string.server_err));
                }
            }

            @Override
            public void onFailure(Call<SimpleResult> call, Throwable t) {
                if (callback == null) return;
                callback.onResult(true, AppInfo.getContext().getString(R.string.net_timeOut));
            }
        });
        return call;
    }

    /**
     * Sends the same three fields as getReleaseTxt. The order in which they are put into the
     * HashMap has no effect on the map's contents.
     */
    public Call releaseServer(final String cid, final String cType, IntResultCallback callback) {
        Map<String, String> params = new HashMap<String, String>(4);
        if (UserUtil.getUserType().equals("visitor")) {
            params.put("tourists", "1");
        } else {
            params.put("tourists", "0");
        }
        params.put("cid", cid);
        params.put("c_type", cType);
        String auth = SignUtil.sign(ParamSigner.join(params));
        params.put("auth", auth);

        Call<SimpleResult> call = ApiFactory.getApi().releaseServer(params);
        call.enqueue(new Callback<SimpleResult>() {
            @Override
            public void onResponse(Call<SimpleResult> call,
                    Response<SimpleResult> response) {
                if (callback == null) return;
                if (response.isSuccessful() && response.body() != null) {
                    SimpleResult result = response.body();
                    if (result.isSuccess()) {
                        // On success the callback gets the local release_computer_succ string, not
                        // the server's msg. On refusal it gets the server's msg through
                        // onResult(-1, true, msg).
                        callback.onMessages(-1, AppInfo.getContext()
                                .getString(R.string.release_computer_succ));
                    } else {
                        callback.onResult(-1, true, result.getMsg());
                    }
                } else {
                    callback.onResult(-1, true, AppInfo.getContext()
                            .getString(R.string.server_err));
                }
            }

            @Override
            public void onFailure(Call<SimpleResult> call, Throwable t) {
                if (callback == null) return;
                callback.onResult(-1, true, AppInfo.getContext().getString(
                        R.string.net_timeOut));
            }
        });
        return call;
    }

    public Call getChangeServerText(final String cid, IntResultCallback callback) {
        Map<String, String> params = new HashMap<String, String>(2);
        params.put("cid", cid);
        String auth = SignUtil.sign(ParamSigner.join(params));
        params.put("auth", auth);

        Call<SimpleResult> call = ApiFactory.getApi().getChangeServerText(params);
        call.enqueue(new Callback<SimpleResult>() {
            @Override
            public void onResponse(Call<SimpleResult> call,
                    Response<SimpleResult> response) {
                if (callback == null) return;
                if (response.isSuccessful() && response.body() != null) {
                    SimpleResult result = response.body();
                    if (result.isSuccess()) {
                        // onMessages receives a two-element array: index 0 is the server's msg and
                        // index 1 is the cid that was asked about.
                        callback.onMessages(-1, new String[]{result.getMsg(), cid});
                    } else {
                        callback.onResult(-1, true, result.getMsg());
                    }
                } else {
                    callback.onResult(-1, true, AppInfo.getContext()
                            .getString(R.string.server_err));
                }
            }

            @Override
            public void onFailure(Call<SimpleResult> call, Throwable t) {
                if (callback == null) return;
                callback.onResult(-1, true, AppInfo.getContext()
                        .getString(R.string.net_timeOut));
            }
        });
        return call;
    }

    public Call changeServer(final String cid, IntResultCallback callback) {
        Map<String, String> params = new HashMap<String, String>(2);
        params.put("cid", cid);
        String auth = SignUtil.sign(ParamSigner.join(params));
        params.put("auth", auth);

        // The response is typed as ApiResponse<Connect.Meal>, but only getMsg is read and the
        // success flag is not checked. Any 2xx body, even one reporting failure, reaches
        // onMessages with its message.
        Call<ApiResponse<Connect.Meal>> call = ApiFactory.getApi().changeserver(params);
        call.enqueue(new Callback<ApiResponse<Connect.Meal>>() {
            @Override
            public void onResponse(Call<ApiResponse<Connect.Meal>> call,
                    Response<ApiResponse<Connect.Meal>> response) {
                if (callback == null) return;

                if (response.isSuccessful() && response.body() != null) {
                    callback.onMessages(-1, response.body().getMsg());
                } else {
                    callback.onResult(-1, true, AppInfo.getContext().getString(R.string.server_err));
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Connect.Meal>> call, Throwable t) {
                if (callback == null) return;
                callback.onResult(-1, true, AppInfo.getContext().getString(R.string.net_timeOut));
            }
        });
        return call;
    }

    /**
     * Reassigning cqueData changes only this method's local copy. Example: cqueData "a=1" with a
     * vip value of "2" is sent and signed as "a=1&vip=2", while joinQueue still hands "a=1" to its
     * callback.
     */
    private Map<String, String> buildQueueParams(String cqueData, boolean isTimeSlotIn, String gameMark) {
        cqueData += "&vip=" + UserUtil.getUserVip();

        Map<String, String> params = new HashMap<String, String>();

        if (UserUtil.getUserType().equals("visitor")) {
            params.put("uname", IdentityManager.getDeviceId(AppInfo.getContext()));
            params.put("tourists", "1");
        } else {
            params.put("uname", (String) SpUtil.get(AppInfo.getContext(),
                    "UserPhoneNum", ""));
            params.put("tourists", "0");
        }
        // The boolean is encoded as "1" for true and "2" for false. It is not "0", unlike
        // time_slot_notice in the connect builders.
        if (isTimeSlotIn) {
            params.put("time_slot_in", "1");
        } else {
            params.put("time_slot_in", "2");
        }
        params.put("cque_data", cqueData);
        // Concatenating with "" makes a null gameMark the text "null" instead of a null map value.
        params.put("game_mark", "" + gameMark);
        String auth = SignUtil.sign(ParamSigner.join(params));
        params.put("auth", auth);

        return params;
    }

    /**
     * Visitors send device_unique with tourists=1 and skip token, vip and time_slot_in. Example: a
     * member with timeSlotIn "", isWellRes null and isTimeSlotNotice true gets uname, tourists=0,
     * token, vip, versionNum=1, productcode, version_code, time_slot_notice=1, netType and auth.
     */
    private Map<String, String> buildConnectParams(String productCode, String timeSlotIn, String isWellRes,
            boolean isTimeSlotNotice) {
        Map<String, String> params = new HashMap<>();

        if (UserUtil.getUserType().equals("visitor")) {
            params.put("device_unique", IdentityManager.getDeviceId(AppInfo.getContext()));
            params.put("tourists", "1");
        } else {
            params.put("uname", (String) SpUtil.get(AppInfo.getContext(),
                    "UserPhoneNum", ""));
            params.put("tourists", "0");
            params.put("token", (String) SpUtil.get(AppInfo.getContext(),
                    "UserToken", ""));
            params.put("vip", UserUtil.getUserVip());
            // TextUtils.isEmpty treats null and "" alike, so either one leaves the key out instead
            // of sending an empty value. The same check applies to isWellRes below.
            if (!TextUtils.isEmpty(timeSlotIn)) {
                params.put("time_slot_in", timeSlotIn);
            }
        }
        // versionNum is a fixed "1" and is separate from version_code, which comes from the
        // installed package's version code.
        params.put("versionNum", "1");
        if (!TextUtils.isEmpty(isWellRes)) {
            params.put("isWellRes", isWellRes);
        }
        params.put("productcode", productCode);
        params.put("version_code", PackageUtils.getVersionCode(AppInfo.getContext(),
                AppInfo.getContext().getPackageName()) + "");
        if (isTimeSlotNotice) {
            params.put("time_slot_notice", "1");
        } else {
            params.put("time_slot_notice", "0");
        }
        params.put("netType", NetUtil.getNetworkState(AppInfo.getContext()) + "");
        // auth is computed after netType, so every entry above is covered by the signature.
        String auth = SignUtil.sign(ParamSigner.join(params));
        params.put("auth", auth);
        return params;
    }

    /**
     * The initial capacity only sizes the map; the result always has exactly the cid and auth
     * entries.
     */
    private Map<String, String> buildCidParams(String cid) {
        Map<String, String> map = new HashMap<>(2);
        map.put("cid", cid);
        String auth = SignUtil.sign(ParamSigner.join(map));
        map.put("auth", auth);
        return map;
    }

    /**
     * Uses the lowercase key nettype, unlike the netType key in the other builders. The key
     * spelling is part of what is signed and sent.
     */
    private Map<String, String> buildLoginParams(String uname, String loginName, String productCode) {
        Map<String, String> params = new HashMap<>(5);
        params.put("uname", uname);
        params.put("login_name", loginName);
        params.put("productcode", productCode);
        params.put("nettype", NetUtil.getNetworkState(AppInfo.getContext()) + "");
        String auth = SignUtil.sign(ParamSigner.join(params));
        params.put("auth", auth);
        return params;
    }

    /**
     * Produces the same cid and auth entries as buildCidParams. The larger initial capacity makes
     * no difference to the result.
     */
    private Map<String, String> buildRepairParams(String cid) {
        Map<String, String> params = new HashMap<>(5);
        params.put("cid", cid);
        String auth = SignUtil.sign(ParamSigner.join(params));
        params.put("auth", auth);
        return params;
    }

    /**
     * Apart from the order of its parameters, this is line-for-line the same as
     * buildConnectParams. Editing one does not change the other, so the two connect endpoints
     * receive identical fields only while both are kept the same.
     */
    private Map<String, String> buildServiceParams(String timeSlotIn, String isWellRes, String productCode,
            boolean isTimeSlotNotice) {
        Map<String, String> params = new HashMap<>();

        if (UserUtil.getUserType().equals("visitor")) {
            params.put("device_unique", IdentityManager.getDeviceId(AppInfo.getContext()));
            params.put("tourists", "1");
        } else {
            params.put("uname", (String) SpUtil.get(AppInfo.getContext(),
                    "UserPhoneNum", ""));
            params.put("tourists", "0");
            params.put("token", (String) SpUtil.get(AppInfo.getContext(),
                    "UserToken", ""));
            params.put("vip", UserUtil.getUserVip());
            if (!TextUtils.isEmpty(timeSlotIn)) {
                params.put("time_slot_in", timeSlotIn);
            }
        }
        params.put("versionNum", "1");
        if (!TextUtils.isEmpty(isWellRes)) {
            params.put("isWellRes", isWellRes);
        }
        params.put("productcode", productCode);
        params.put("version_code", PackageUtils.getVersionCode(AppInfo.getContext(),
                AppInfo.getContext().getPackageName()) + "");
        if (isTimeSlotNotice) {
            params.put("time_slot_notice", "1");
        } else {
            params.put("time_slot_notice", "0");
        }
        params.put("netType", NetUtil.getNetworkState(AppInfo.getContext()) + "");
        String auth = SignUtil.sign(ParamSigner.join(params));
        params.put("auth", auth);
        return params;
    }

    private Map<String, String> buildIpParams() {
        Map<String, String> params = new HashMap<String, String>(3);
        // The constant is the receiver of equals, so a null user type simply leaves uname out. Any
        // type other than "member", visitors included, sends only type, idc and auth.
        if ("member".equals(UserUtil.getUserType())) {
            params.put("uname", (String) SpUtil.get(AppInfo.getContext(), "UserPhoneNum", ""));
        }
        params.put("type", "getIp");
        params.put("idc", "getIdc");
        String auth = SignUtil.sign(ParamSigner.join(params));
        params.put("auth", auth);
        return params;
    }

    /**
     * uname is taken from the caller rather than storage, and trunk is omitted when null or empty.
     * Example: ("u", "") gives uname and auth only; ("u", "t") adds trunk before signing.
     */
    private Map<String, String> buildIdcParams(String uname, String trunk) {
        Map<String, String> params = new HashMap<String, String>(3);
        params.put("uname", uname);
        if (!TextUtils.isEmpty(trunk)) {
            params.put("trunk", trunk);
        }
        String auth = SignUtil.sign(ParamSigner.join(params));
        params.put("auth", auth);

        return params;
    }
}
