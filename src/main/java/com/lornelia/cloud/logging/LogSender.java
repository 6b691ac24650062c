/*
 * Builds signed parameter maps for login and first-install statistics, sends them asynchronously
 * through the log API from ApiFactory and reports results to an optional LogCallback. Each send
 * method builds its map, enqueues the Retrofit call and returns that call at once so LogApi can
 * store it. The callback gets onSuccess only for a successful response with a body, and onFail
 * with a DLFailLog only when the call failed without being cancelled.
 */
package com.lornelia.cloud.logging;

import com.lornelia.base.components.AppInfo;
import com.lornelia.base.io.DLFailLog;
import com.lornelia.cloud.bean.PartnerData;
import com.lornelia.cloud.bean.SimpleResult;
import com.lornelia.cloud.logging.callback.LogCallback;
import com.lornelia.cloud.mode.ApiFactory;
import com.lornelia.cloud.util.DeviceUtils;
import com.lornelia.cloud.util.PartnerDataHolder;
import com.lornelia.cloud.util.UserUtil;
import com.lornelia.dlbaselib.util.ParamSigner;
import com.lornelia.dlbaselib.util.SignUtil;
import com.lornelia.gamestream.core.computers.IdentityManager;
import com.lornelia.gamestream.core.utils.CommonUtils;
import com.netease.LDNetDiagnoService.LDNetUtil;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LogSender {
    /**
     * Sent as the type parameter and compared by LogApi, which applies the visitor and
     * phone-number checks only to TYPE_GUEST.
     */
    public static final String TYPE_MEMBER = "1";
    public static final String TYPE_GUEST = "2";

    private static final String TAG = "DLLogApp";

    /**
     * 登录统计
     */
    public Call sendLogin(String type, String userName, PartnerData partnerData, final LogCallback callback) {
        Map<String, String> params = buildLoginParams(type, userName, partnerData);

        Call<SimpleResult> call = ApiFactory.getLogApi().logLoginLog(params);
        // enqueue returns immediately; the callbacks below run later, after sendLogin has already
        // returned the call.
        call.enqueue(new Callback<SimpleResult>() {
                         @Override
                         public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
                             if (callback != null) {
                                 // A non-successful HTTP status or an empty body reaches neither
                                 // onSuccess nor onFail, so the caller hears nothing in that case.
                                 if (response.isSuccessful() && response.body() != null) {
                                     callback.onSuccess(response.body());
                                 }
                             }
                         }

                         @Override
                         public void onFailure(Call<SimpleResult> call, Throwable t) {
                             if (callback != null) {
                                 // A cancelled call ends silently here, matching LogApi.cancelCall
                                 // removing the entry without notifying anyone.
                                 if (!call.isCanceled()) {
                                     DLFailLog failLog = buildFailLog("", "doLogLogin", t);
                                     callback.onFail(failLog);
                                 }
                             }
                         }
                     }

        );
        return call;
    }

    /**
     * 首次安装统计
     */
    public Call sendFirstInstall(PartnerData partnerData, final LogCallback callback) {
        Map<String, String> params = buildFirstInstallParams(partnerData);

        Call<SimpleResult> call = ApiFactory.getLogApi().logFirstInstall(params);
        call.enqueue(new Callback<SimpleResult>() {
            @Override
            public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
                if (callback != null) {
                    if (response.isSuccessful() && response.body() != null) {
                        callback.onSuccess(response.body());
                    }
                }
            }

            @Override
            public void onFailure(Call<SimpleResult> call, Throwable t) {
                if (callback != null) {
                    if (!call.isCanceled()) {
                        DLFailLog failLog = buildFailLog("", "doLogFirstInstall", t);
                        callback.onFail(failLog);
                    }
                }
            }
        });
        return call;
    }

    /**
     * Reads partnerData without a null check; LogApi returns before calling sendFirstInstall when
     * it is null.
     */
    private Map<String, String> buildFirstInstallParams(PartnerData partnerData) {
        // The capacity hint matches the ten entries put below.
        Map<String, String> params = new HashMap<>(10);
        params.put("partner", partnerData.getPartnalId());
        params.put("channelcode", partnerData.getChannelId());
        params.put("mark", "1");
        // "1" only when the network type string is exactly "WIFI"; any other value, including
        // different letter case, gives "2".
        params.put("nstatus", LDNetUtil.getNetWorkType(AppInfo.getContext()).equals("WIFI") ? "1" : "2");
        params.put("device", CommonUtils.getDeviceModelName());
        params.put("version", AppInfo.getVersionCode() + "");
        // The device id goes under "unidenty" here, while buildLoginParams puts the same value
        // under "udid".
        params.put("unidenty", IdentityManager.getDeviceId(AppInfo.getContext()));
        params.put("imei", DeviceUtils.getImei(AppInfo.getContext()));
        // The app key comes from the partner data held by PartnerDataHolder, not from the
        // partnerData argument used for partner and channelcode.
        params.put("appkey", PartnerDataHolder.getPartnerData(AppInfo.getContext()).getAppKey());
        // Put last so the string passed to ParamSigner.join holds every other parameter but not
        // the signature itself; adding a parameter after this line would leave it out of the
        // signed string.
        params.put("auth", SignUtil.sign(ParamSigner.join(params)));
        return params;
    }

    private DLFailLog buildFailLog(String url, String functionName, Throwable t) {
        // Both send methods pass an empty url, so a failure record carries only the function name,
        // throwable and the DLLogApp tag.
        DLFailLog failLog = new DLFailLog(1);
        failLog.setFunctionName(functionName);
        failLog.setUrl(url);
        failLog.setThrowable(t);
        failLog.setTag(TAG);
        failLog.setClassName(TAG);
        return failLog;
    }

    private Map<String, String> buildLoginParams(String type, String userName, PartnerData partnerData) {
        // The capacity hint matches the thirteen entries put below, auth included.
        Map<String, String> params = new HashMap<>(13);
        params.put("type", type);
        params.put("uname", userName);
        params.put("mark", "1");

        params.put("partner", partnerData.getPartnalId());
        params.put("channelcode", partnerData.getChannelId());
        // nstatus网络类型 1wifi 2其他
        params.put("nstatus", LDNetUtil.getNetWorkType(AppInfo.getContext()).equals("WIFI") ? "1" : "2");
        params.put("device", CommonUtils.getDeviceModelName());
        params.put("version", AppInfo.getVersionCode() + "");
        params.put("udid", IdentityManager.getDeviceId(AppInfo.getContext()));
        params.put("imei", DeviceUtils.getImei(AppInfo.getContext()));
        // "1" when UserUtil.isVip() is true, "0" otherwise.
        params.put("vip_status", UserUtil.isVip() ? "1" : "0");
        params.put("appkey", PartnerDataHolder.getPartnerData(AppInfo.getContext()).getAppKey());
        // As in buildFirstInstallParams, auth must stay the last entry so the signature covers all
        // twelve other parameters.
        params.put("auth", SignUtil.sign(ParamSigner.join(params)));
        return params;
    }
}
