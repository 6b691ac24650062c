/*
 * Builds signed requests to the message-center endpoints: marking a message read, fetching the
 * message list, deleting a message, and reporting a message click. Each method takes the stored
 * "UserPhoneNum" as uname, fills a HashMap, adds an auth signature over the fields already in it,
 * enqueues the Retrofit call and returns that call at once. Results reach the given callback
 * asynchronously, while markMessageRead and reportMessageClick discard the outcome. No state is
 * kept between calls.
 */
package com.lornelia.cloud.api.message;

import android.text.TextUtils;

import com.lornelia.base.components.AppInfo;
import com.lornelia.cloud.R;
import com.lornelia.cloud.api.callback.IntResultCallback;
import com.lornelia.cloud.api.callback.MessageCallback;
import com.lornelia.cloud.bean.MessageBean;
import com.lornelia.cloud.bean.SimpleResult;
import com.lornelia.cloud.mode.ApiFactory;
import com.lornelia.cloud.util.RandomUtil;
import com.lornelia.cloud.util.SpUtil;
import com.lornelia.dlbaselib.util.ParamSigner;
import com.lornelia.dlbaselib.util.SignUtil;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 消息中心接口
 */
public class MessageApi {

    /**
     * Fire-and-forget: the returned Call is the only handle, since neither the response nor a
     * failure is passed anywhere.
     */
    public Call markMessageRead(String id) {
        HashMap<String, String> map = new HashMap<>();
        // SpUtil falls back to "" here, so a device with no stored phone number still sends the
        // request with an empty uname.
        map.put("uname", (String) SpUtil.get(AppInfo.getContext(), "UserPhoneNum", ""));
        map.put("platform", "1");
        map.put("msgid", id);
        map.put("read", "1");
        // auth must be put last, because the signature is computed over the map as it stands; a
        // field added after this line would be sent but not signed.
        map.put("auth", SignUtil.sign(ParamSigner.join(map)));
        Call<SimpleResult> call = ApiFactory.getMessageApi().messageRead(map);
        // Both callbacks are empty, so success, a server error and a network failure all look the
        // same to the caller.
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

    /**
     * Exactly one callback method fires per request: onMessage with the parsed body on success,
     * otherwise onResult with true and a message.
     */
    public Call getMessageCenter(final MessageCallback callback) {
        HashMap<String, String> map = new HashMap<>(3);
        map.put("uname", (String) SpUtil.get(AppInfo.getContext(), "UserPhoneNum", ""));
        map.put("platform", "1");
        map.put("auth", SignUtil.sign(ParamSigner.join(map)));
        Call<MessageBean> call = ApiFactory.getMessageApi().messageCenter(map);
        call.enqueue(new Callback<MessageBean>() {
            @Override
            public void onResponse(Call<MessageBean> call, final Response<MessageBean> response) {
                if (callback != null) {
                    // Success needs three things: an HTTP 2xx status, a non-null body, and the
                    // body's own success flag.
                    if (response.isSuccessful()
                            && response.body() != null
                            && response.body().isSuccess()) {
                        callback.onMessage(response.body());
                    } else if (response.body() != null && !TextUtils.isEmpty(response.body().getMsg())) {
                        callback.onResult(true, response.body().getMsg());
                    } else {
                        callback.onResult(true, AppInfo.getContext().getString(R.string.server_err));
                    }
                }
            }

            @Override
            public void onFailure(Call<MessageBean> call, Throwable t) {
                if (callback != null) {
                    // Every transport failure maps to the timeout string, whatever the actual
                    // Throwable was.
                    callback.onResult(true, AppInfo.getContext().getString(R.string.dl_net_timeOut));
                }
            }
        });
        return call;
    }


    /**
     * Uses the same uname, platform and signing scheme as markMessageRead, but sends del=1 and
     * reports the outcome through IntResultCallback with -1 as the first argument.
     */
    public Call deleteMessage(String id, final IntResultCallback callback) {
        final String uname = (String) SpUtil.get(AppInfo.getContext(), "UserPhoneNum", "");
        HashMap<String, String> map = new HashMap<>(5);
        map.put("uname", uname);
        map.put("platform", "1");
        map.put("msgid", id);
        map.put("del", "1");
        map.put("auth", SignUtil.sign(ParamSigner.join(map)));

        final Call<SimpleResult> call = ApiFactory.getMessageApi().deleteMessage(map);
        call.enqueue(new Callback<SimpleResult>() {
            @Override
            public void onResponse(Call<SimpleResult> call, final Response<SimpleResult> response) {
                if (callback != null) {
                    // Unlike getMessageCenter, the HTTP status is not checked; a non-null body
                    // whose success flag is set is enough.
                    if (response.body() != null && response.body().isSuccess()) {
                        callback.onMessages(-1, AppInfo.getContext().getString(R.string.delete_msg_succed));
                    } else {
                        // A rejected delete passes false and an empty message, while a network
                        // failure below passes true with the timeout text.
                        callback.onResult(-1, false, "");
                    }
                }
            }

            @Override
            public void onFailure(Call<SimpleResult> call, Throwable t) {
                if (callback != null) {
                    callback.onResult(-1, true, AppInfo.getContext().getString(R.string.net_timeOut));
                }
            }
        });
        return call;
    }

    /**
     * Sends click statistics for one message item to the statistics API rather than the message
     * API; the response is ignored.
     */
    public Call reportMessageClick(MessageBean.DataBeanX.DataBean item) {
        String uname = (String) SpUtil.get(AppInfo.getContext(), "UserPhoneNum", "");
        // The mark is 30 random characters followed by the millisecond clock, so a 13-digit
        // timestamp gives a 43-character value.
        String unique_mark = RandomUtil.randomString(30) + System.currentTimeMillis();
        HashMap<String, String> params = new HashMap<>();
        // id, title and start_time come straight from the item with no null check; any value that
        // changes alters the signature below.
        params.put("id", item.getId());
        params.put("title", item.getTitle());
        params.put("start_time", item.getStart_time());
        params.put("uname", uname);
        params.put("mark", "1");
        params.put("unique_mark", unique_mark);
        params.put("auth", SignUtil.sign(ParamSigner.join(params)));

        Call<SimpleResult> call = ApiFactory.getStatisticsApi().messageClickStatistics(params);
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
