/*
 * Sends the stream session's form-encoded POST requests through one shared service and turns each
 * answer into a call on the matching listener's success or failure method. Each request method
 * except postDelayTime builds its fields with params and hands the call to enqueue. enqueue
 * records the call in calls under a tag until it finishes or is cancelled. A success needs an HTTP
 * 2xx status with a body; anything else becomes a DLFailLog carrying the tag, URL and cause.
 * cancelRequestByTag removes and cancels the call, and a cancelled call reports nothing.
 */
package com.lornelia.gamestream.core.api;

import com.lornelia.base.io.DLFailLog;
import com.lornelia.gamestream.core.api.listener.OnConsumptionByVolumeListener;
import com.lornelia.gamestream.core.api.listener.OnDiscountPeriodListener;
import com.lornelia.gamestream.core.api.listener.OnGetQuitSessionTipListener;
import com.lornelia.gamestream.core.api.listener.OnGetSessionUserInfoListener;
import com.lornelia.gamestream.core.api.listener.OnGetTimeOffListener;
import com.lornelia.gamestream.core.api.listener.OnPartnerConsumeConfirmListener;
import com.lornelia.gamestream.core.api.listener.OnQuitSessionAppListener;
import com.lornelia.gamestream.core.api.listener.OnRestartSessionListener;
import com.lornelia.gamestream.core.api.listener.OnSetTimeOffListener;
import com.lornelia.gamestream.core.api.listener.OnSystemResetSessionListener;
import com.lornelia.gamestream.core.io.im.BaseIMRes;
import com.lornelia.gamestream.core.io.sessionapp.ConsumptionByVolumeRes;
import com.lornelia.gamestream.core.io.sessionapp.DiscountPeriodRes;
import com.lornelia.gamestream.core.io.sessionapp.GetTimeOffRes;
import com.lornelia.gamestream.core.io.sessionapp.PartnerConsumeConfirmRes;
import com.lornelia.gamestream.core.io.sessionapp.QuitSessionAppRes;
import com.lornelia.gamestream.core.io.sessionapp.QuitSessionTipRes;
import com.lornelia.gamestream.core.io.sessionapp.RestartSessionRes;
import com.lornelia.gamestream.core.io.sessionapp.SessionUserInfoRes;
import com.lornelia.gamestream.core.io.sessionapp.SetTimeOffRes;
import com.lornelia.gamestream.core.io.sessionapp.SystemResetSessionRes;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The stream session's requests to the api host. Each request is kept under its listener's
 * toString() as tag, so a closing dialog can cancel it.
 */
public class SiteApi {
    /**
     * Created lazily under the class lock in getInstance, so all callers share one service and one
     * calls map.
     */
    private static SiteApi instance;
    /**
     * Generated once per SiteApi from RetrofitClient's api-host Retrofit.
     */
    private final SessionService service = RetrofitClient.createService(SessionService.class);
    /**
     * Maps each tag to its latest in-flight call. Every access, from callers and from callbacks,
     * synchronizes on the map itself.
     */
    private final Map<String, Call<?>> calls = new HashMap<>();

    public static synchronized SiteApi getInstance() {
        if (instance == null) {
            instance = new SiteApi();
        }
        return instance;
    }

    /**
     * Each method posts its map as form fields to a path on the api host, and Gson parses the
     * reply into the declared response type.
     */
    interface SessionService {
        @FormUrlEncoded
        @POST("api/index.php/serverMange/session_user_info")
        Call<SessionUserInfoRes> getSessionUserInfo(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("api/index.php/serverMange/get_time_off")
        Call<GetTimeOffRes> getTimeOff(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("api/index.php/serverMange/set_time_off")
        Call<SetTimeOffRes> setTimeOff(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("api/index.php/serverMange/exit_server_txt")
        Call<QuitSessionTipRes> getQuitSessionTip(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("api/index.php/serverMange/exit_server")
        Call<QuitSessionAppRes> quitSessionApp(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("api/index.php/serverMange/delay_time")
        Call<BaseIMRes<Object>> postDelayTime(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("api/index.php/serverMange/consume_by_volume")
        Call<ConsumptionByVolumeRes> consumpionByVolume(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("api/index.php/serverMange/restart")
        Call<RestartSessionRes> restartSession(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("api/index.php/serverMange/system_reset")
        Call<SystemResetSessionRes> systemResetSession(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("api/index.php/serverMange/discount_period")
        Call<DiscountPeriodRes> discountPeriod(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("api/index.php/serverMange/partner_consume_confirm")
        Call<PartnerConsumeConfirmRes> partnerConsumeConfirm(@FieldMap Map<String, String> params);
    }

    /**
     * Hands a finished request on to its listener.
     */
    private abstract static class Result<T> {
        abstract void onSuccess(T res);

        abstract void onFailed(DLFailLog log);
    }

    /**
     * Pairs up alternating keys and values; a null value is sent as an empty string, and an odd
     * last key is dropped. For example, params("a", "1", "b", null) gives {a=1, b=""}, and
     * params("a") gives an empty map because 0 + 1 < 1 fails.
     */
    private static Map<String, String> params(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * Tags come from String.valueOf(listener). A second request from the same listener before the
     * first ends replaces the first in calls. The first still runs and reports, but can no longer
     * be cancelled by tag.
     */
    private <T> void enqueue(final String tag, Call<T> call, final Result<T> result) {
        synchronized (calls) {
            calls.put(tag, call);
        }
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // Removing first frees the tag before the listener runs, so the listener can start
                // a new request under the same tag.
                remove(tag, call);
                // An HTTP error status and a missing body both count as failure. The HttpException
                // keeps the response's status code and message.
                if (response.isSuccessful() && response.body() != null) {
                    result.onSuccess(response.body());
                } else {
                    fail(call, new HttpException(response));
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                remove(tag, call);
                // A call ended by cancelRequestByTag lands here and is not reported, so a listener
                // whose request was cancelled gets neither callback.
                if (!call.isCanceled()) {
                    fail(call, t);
                }
            }

            private void fail(Call<T> call, Throwable t) {
                // The tag, URL, class name and cause let the listener tell which request failed
                // and why.
                DLFailLog log = new DLFailLog(0);
                log.setTag(tag);
                log.setUrl(call.request().url().toString());
                log.setClassName(SiteApi.class.getSimpleName());
                log.setThrowable(t);
                result.onFailed(log);
            }
        });
    }

    private void remove(String tag, Call<?> call) {
        synchronized (calls) {
            // Compares by identity, so an older call that finishes late does not drop a newer call
            // stored under the same tag.
            if (calls.get(tag) == call) {
                calls.remove(tag);
            }
        }
    }

    /**
     * Removes before cancelling, so the callback's own remove finds nothing. An unknown tag is
     * ignored, and only the latest call stored under the tag is cancelled.
     */
    public void cancelRequestByTag(String tag) {
        Call<?> call;
        synchronized (calls) {
            call = calls.remove(tag);
        }
        if (call != null) {
            call.cancel();
        }
    }

    public void getSessionUserInfo(String versionCode, String cid, String cType, String tourists,
                                   final OnGetSessionUserInfoListener listener) {
        enqueue(String.valueOf(listener), service.getSessionUserInfo(params("version", versionCode, "cid", cid,
                "ctype", cType, "tourists", tourists)), new Result<SessionUserInfoRes>() {
            void onSuccess(SessionUserInfoRes res) { listener.onGetSessionUserInfoSuccess(res); }

            void onFailed(DLFailLog log) { listener.onGetSessionUserInfoFailed(log); }
        });
    }

    /**
     * Both public overloads send through the private getTimeOff with the listener as tag. One
     * names the user by cid and ctype, the other by userName alone.
     */
    public void getTimeOff(String cid, String cType, OnGetTimeOffListener listener) {
        getTimeOff(params("cid", cid, "ctype", cType), listener);
    }

    public void getTimeOff(String userName, OnGetTimeOffListener listener) {
        getTimeOff(params("userName", userName), listener);
    }

    private void getTimeOff(Map<String, String> params, final OnGetTimeOffListener listener) {
        enqueue(String.valueOf(listener), service.getTimeOff(params), new Result<GetTimeOffRes>() {
            void onSuccess(GetTimeOffRes res) { listener.onGetTimeOffSuccess(res); }

            void onFailed(DLFailLog log) { listener.onGetTimeOffFailed(log); }
        });
    }

    /**
     * Same split as getTimeOff: the user is named by cid and ctype, or by userName, and type and
     * value go along either way.
     */
    public void setTimeOff(String cid, String cType, String type, String value, OnSetTimeOffListener listener) {
        setTimeOff(params("cid", cid, "ctype", cType, "type", type, "value", value), listener);
    }

    public void setTimeOff(String userName, String type, String value, OnSetTimeOffListener listener) {
        setTimeOff(params("userName", userName, "type", type, "value", value), listener);
    }

    private void setTimeOff(Map<String, String> params, final OnSetTimeOffListener listener) {
        enqueue(String.valueOf(listener), service.setTimeOff(params), new Result<SetTimeOffRes>() {
            void onSuccess(SetTimeOffRes res) { listener.onSetTimeOffSuccess(res); }

            void onFailed(DLFailLog log) { listener.onSetTimeOffFaild(log); }
        });
    }

    public void getQuitSessionTip(String cid, String cType, String tourists, final OnGetQuitSessionTipListener listener) {
        enqueue(String.valueOf(listener), service.getQuitSessionTip(params("cid", cid, "ctype", cType,
                "tourists", tourists)), new Result<QuitSessionTipRes>() {
            void onSuccess(QuitSessionTipRes res) { listener.onQuitSessionTipSuccess(res); }

            void onFailed(DLFailLog log) { listener.onQuitSessionTipFailed(log); }
        });
    }

    public void quitSessionApp(String cid, String cType, String tourists, final OnQuitSessionAppListener listener) {
        enqueue(String.valueOf(listener), service.quitSessionApp(params("cid", cid, "ctype", cType,
                "tourists", tourists)), new Result<QuitSessionAppRes>() {
            void onSuccess(QuitSessionAppRes res) { listener.onQuitSessionAppSuccess(res); }

            void onFailed(DLFailLog log) { listener.onQuitSessionAppFailed(log); }
        });
    }

    /**
     * Reports the session's network delay when it ends; the answer is only handed to callback.
     */
    public void postDelayTime(String userName, String host, String delay, Callback<BaseIMRes<Object>> callback) {
        // Not stored in calls, so it cannot be cancelled by tag. A null callback is replaced by
        // one that ignores both outcomes. The raw Retrofit response goes to callback unchanged,
        // with no success or body check.
        service.postDelayTime(params("userName", userName, "host", host, "delay", delay)).enqueue(
                callback != null ? callback : new Callback<BaseIMRes<Object>>() {
                    @Override
                    public void onResponse(Call<BaseIMRes<Object>> call, Response<BaseIMRes<Object>> response) {
                    }

                    @Override
                    public void onFailure(Call<BaseIMRes<Object>> call, Throwable t) {
                    }
                });
    }

    public void consumpionByVolume(String cid, String cType, final OnConsumptionByVolumeListener listener) {
        enqueue(String.valueOf(listener), service.consumpionByVolume(params("cid", cid, "ctype", cType)),
                new Result<ConsumptionByVolumeRes>() {
                    void onSuccess(ConsumptionByVolumeRes res) { listener.onConsumptionByVolumeSuccess(res); }

                    void onFailed(DLFailLog log) { listener.onConsumptionByVolumeFailed(log); }
                });
    }

    public void restartSession(String cid, String cType, String tourists, final OnRestartSessionListener listener) {
        enqueue(String.valueOf(listener), service.restartSession(params("cid", cid, "ctype", cType,
                "tourists", tourists)), new Result<RestartSessionRes>() {
            void onSuccess(RestartSessionRes res) { listener.onRestartSessionSuccess(res); }

            void onFailed(DLFailLog log) { listener.onRestartSessionFailed(log); }
        });
    }

    public void systemResetSession(String cid, String cType, final OnSystemResetSessionListener listener) {
        enqueue(String.valueOf(listener), service.systemResetSession(params("cid", cid, "ctype", cType)),
                new Result<SystemResetSessionRes>() {
                    void onSuccess(SystemResetSessionRes res) { listener.onSystemResetSessionSuccess(res); }

                    void onFailed(DLFailLog log) { listener.onSystemResetSessionFailed(log); }
                });
    }

    public void discountPeriod(String cid, int type, String partnerData, final OnDiscountPeriodListener listener) {
        // The int type is sent as decimal text, so 2 goes as "2"; a null partnerData goes as an
        // empty string.
        enqueue(String.valueOf(listener), service.discountPeriod(params("cid", cid, "type", String.valueOf(type),
                "partner_data", partnerData)), new Result<DiscountPeriodRes>() {
            void onSuccess(DiscountPeriodRes res) { listener.onDiscountPeriodSuccess(res); }

            void onFailed(DLFailLog log) { listener.onDiscountPeriodFailed(log); }
        });
    }

    public void partnerConsumeConfirm(String account, String channelCode, String token, String handShake,
                                      String signToken, String productCode, int type,
                                      final OnPartnerConsumeConfirmListener listener) {
        // Sends seven fields. The int type goes as decimal text, and any null string goes as
        // empty.
        enqueue(String.valueOf(listener), service.partnerConsumeConfirm(params("account", account,
                "channel_code", channelCode, "token", token, "hand_shake", handShake, "sign_token", signToken,
                "product_code", productCode, "type", String.valueOf(type))), new Result<PartnerConsumeConfirmRes>() {
            void onSuccess(PartnerConsumeConfirmRes res) { listener.onPartnerConsumeConfirmSuccess(res); }

            void onFailed(DLFailLog log) { listener.onPartnerConsumeConfirmFialed(log); }
        });
    }
}
