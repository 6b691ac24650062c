/*
 * Wraps the settings-related server calls. Each method fills a parameter map, adds an "auth" entry
 * signed over the joined map, and enqueues the Retrofit call asynchronously. It returns the Call
 * so the caller can cancel it. Replies are turned into callback calls for three cases: server
 * success, a server-reported failure, or a transport failure with a localized fallback message.
 * Every method except fetchUserSettingInfo reads the phone number from SpUtil under
 * "UserPhoneNum". switchRootMode reports to the log API and ignores the outcome.
 */
package com.lornelia.cloud.api.settings;

import android.os.Build;
import android.text.TextUtils;

import com.lornelia.base.components.AppInfo;
import com.lornelia.cloud.R;
import com.lornelia.cloud.api.callback.StringSuccessErrorCallback;
import com.lornelia.cloud.api.callback.UseServiceCallback;
import com.lornelia.cloud.api.callback.UserSettingCallback;
import com.lornelia.cloud.bean.SimpleResult;
import com.lornelia.cloud.bean.UseServiceInfo;
import com.lornelia.cloud.bean.UserSettingInfo;
import com.lornelia.cloud.mode.ApiFactory;
import com.lornelia.cloud.util.ChannelUtil;
import com.lornelia.cloud.util.PackageUtils;
import com.lornelia.cloud.util.SpUtil;
import com.lornelia.cloud.util.UserUtil;
import com.lornelia.cloud.wiget.dialog.LoadingDialog;
import com.lornelia.dlbaselib.util.ParamSigner;
import com.lornelia.dlbaselib.util.SignUtil;
import com.meituan.android.walle.WalleChannelReader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsApi {
     /**
      * The channel code comes from the channel embedded in the APK and read by Walle, and falls
      * back to ChannelUtil's default when that read returns null. A loading dialog is shown before
      * the request, and both the response path and the failure path dismiss it.
      */
     public Call fetchUserSettingInfo(String phone, final UserSettingCallback callback) {
        String yunCode = WalleChannelReader.getChannel(AppInfo.getContext());
        if (yunCode == null) {
            yunCode = ChannelUtil.getDefaultChannel(AppInfo.getContext());
        }
        final LoadingDialog loadingDialog = new LoadingDialog(AppInfo.getContext());
        // Not cancelable, so the user cannot close the dialog while the request is pending; only
        // the two Retrofit callbacks below close it.
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        HashMap<String, String> params = new HashMap<>(3);
        params.put("uname", phone);
        params.put("channelcode", yunCode);
        // "auth" must be put last: the signature covers the map as it stands at this moment, so
        // any entry added afterwards would be sent unsigned. Every method in this document follows
        // that order.
        params.put("auth", SignUtil.sign(ParamSigner.join(params)));

        Call<UserSettingInfo> call = ApiFactory.getApi().getUserSettingInfo(params);

        call.enqueue(new Callback<UserSettingInfo>() {
            @Override
            public void onResponse(Call<UserSettingInfo> call, Response<UserSettingInfo> r) {
                // Dismissal happens before the callback check, so the dialog closes on every
                // response.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (callback != null) {

                    // Retrofit gives a null body for non-2xx replies or when conversion yields
                    // nothing, and this case is reported as server_err. Otherwise isSuccess
                    // chooses between handing over getData() and passing on the server's own
                    // message.
                    if (r.body() == null) {
                        callback.onFailure(AppInfo.getContext().getString(R.string.server_err));
                    } else if (r.body().isSuccess()) {
                        callback.onSuccess(r.body().getData());
                    } else {
                        callback.onFailure(r.body().getMsg());
                    }
                }
            }

            @Override
            public void onFailure(Call<UserSettingInfo> call, Throwable t) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (callback != null) {
                    callback.onFailure(AppInfo.getContext().getString(R.string.server_err));
                }
            }
        });
        return call;
    }

    /**
     * A fast value of true sends speed_mode "2" and false sends "1". Local state is changed only
     * once the server confirms success, so a rejected or failed request leaves the stored
     * preference as it was.
     */
    public Call setSpeedMode(final boolean fast, final StringSuccessErrorCallback callback) {
        Map<String, String> params = new HashMap<>(3);
        params.put("uname", (String) SpUtil.get(AppInfo.getContext(), "UserPhoneNum", ""));
        params.put("speed_mode", fast ? "2" : "1");
        params.put("auth", SignUtil.sign(ParamSigner.join(params)));

        Call<SimpleResult> call = ApiFactory.getApi().setSelectIdcMode(params);
        call.enqueue(new Callback<SimpleResult>() {
            @Override
            public void onResponse(Call<SimpleResult> call, Response<SimpleResult> r) {
                if (callback != null) {

                    // Unlike fetchUserSettingInfo, this also checks isSuccessful, so a non-2xx
                    // reply with a parsable error body still counts as a server error.
                    if (r.isSuccessful() && r.body() != null) {
                        if (r.body().isSuccess()) {
                            // The preference is written before onSuccess runs, so the callback
                            // already sees the new value.
                            UserUtil.setAutoSelectIdc(fast);
                            callback.onSuccess(AppInfo.getContext().getString(R.string.setting_succ));
                        } else {
                            callback.onError(r.body().getMsg());
                        }
                    } else {
                        callback.onError(AppInfo.getContext().getString(R.string.server_err));
                    }

                }
            }

            @Override
            public void onFailure(Call<SimpleResult> call, Throwable t) {
                if (callback != null) {
                    // Any transport failure is reported with the timeout text, whatever the
                    // Throwable actually was.
                    callback.onError(AppInfo.getContext().getString(R.string.net_timeOut));
                }
            }
        });
        return call;
    }

    /**
     * Sends fixed "mark" and "version" values along with the stored phone number and token. Both
     * stored values default to an empty string when the preference is absent, and the request is
     * still sent.
     */
    public Call fetchUseServiceInfo(final UseServiceCallback callback) {
        HashMap<String, String> params = new HashMap<>(5);
        String phone = (String) SpUtil.get(AppInfo.getContext(), "UserPhoneNum", "");
        String token = (String) SpUtil.get(AppInfo.getContext(), "UserToken", "");

        params.put("mark", "1");
        params.put("version", "1.0.1");
        params.put("uname", phone);
        params.put("token", token);
        params.put("auth", SignUtil.sign(ParamSigner.join(params)));

        Call<UseServiceInfo> call = ApiFactory.getApi().getUseServiceInfo(params);
        call.enqueue(new Callback<UseServiceInfo>() {
            @Override
            public void onResponse(Call<UseServiceInfo> call, Response<UseServiceInfo> r) {
                if (callback != null) {
                    if (r.body() == null) {
                        callback.onFailure(AppInfo.getContext().getString(R.string.server_err));
                    } else if (r.body().isSuccess()) {
                        List<UseServiceInfo.DataBean> data = r.body().getData();

                        // A successful reply with a null or empty list is treated as a failure
                        // with setting_checknet_error, so onSuccess only ever receives a non-empty
                        // list.
                        if (data == null || data.isEmpty()) {
                            callback.onFailure(AppInfo.getContext().getString(R.string.setting_checknet_error));
                        } else {
                            callback.onSuccess(data);
                        }
                    } else {
                        String msg = r.body().getMsg();
                        // A null or empty server message falls back to server_err, so onFailure
                        // always gets some text to show.
                        if (msg != null && !TextUtils.isEmpty(msg)) {
                            callback.onFailure(msg);
                        } else {
                            callback.onFailure(AppInfo.getContext().getString(R.string.server_err));
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<UseServiceInfo> call, Throwable t) {
                if (callback != null) {
                    callback.onFailure(AppInfo.getContext().getString(R.string.server_err));
                }
            }
        });
        return call;
    }

    /**
     * Fire-and-forget report to the log API. A true isShow sends root_mode "1" and false sends
     * "2". Both callbacks are empty, so the outcome is never reported back and no error reaches
     * the caller.
     */
    public Call switchRootMode(boolean isShow) {
        Map<String, String> params = new HashMap<>(6);
        params.put("uname", (String) SpUtil.get(AppInfo.getContext(), "UserPhoneNum", ""));
        params.put("machine_model", Build.MODEL);
        params.put("android_version", Build.VERSION.RELEASE);
        // The integer version code is turned into a string by concatenation with "", because the
        // map only holds strings.
        params.put("client_version", "" + PackageUtils.getVersionCode(AppInfo.getContext(), AppInfo.getContext().getPackageName()));
        params.put("root_mode", isShow ? "1" : "2");
        params.put("auth", SignUtil.sign(ParamSigner.join(params)));

        Call<SimpleResult> call = ApiFactory.getLogApi().rootSwitchsClicked(params);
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
}
