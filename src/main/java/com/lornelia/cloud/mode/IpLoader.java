/*
 * Asks the server for the client's IP address and reports the outcome through IpCallback. The
 * request map gets a type of "getIp", plus the stored phone number for member users, and is then
 * signed into an "auth" entry. The call is sent asynchronously. When it returns, either a
 * non-empty IP or a localized error text is passed to onResult, so the meaning of the second
 * argument depends on the boolean.
 */
package com.lornelia.cloud.mode;

import android.content.Context;
import android.text.TextUtils;

import com.lornelia.cloud.R;
import com.lornelia.cloud.util.SpUtil;
import com.lornelia.cloud.util.UserUtil;
import com.lornelia.dlbaselib.util.ParamSigner;
import com.lornelia.dlbaselib.util.SignUtil;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 请求当前 IP
 */

public class IpLoader {



    /**
     * 请求 IP 数据
     */
    public static void requestIp(Context context, IpCallback callback) {

            // With a null callback no request is sent at all.
            if (callback != null) {

                Map<String, String> params = new HashMap<>();
               // Only for the "member" type does the request carry the "UserPhoneNum" value that
               // LoginMode.checkLogin stores.
               if("member".equals(UserUtil.getUserType())){
                   params.put("uname",(String) SpUtil.get(context, "UserPhoneNum", ""));
               }
                params.put("type", "getIp");
                // The signature covers only the entries already in the map, so any parameter added
                // after this line would be unsigned.
                params.put("auth", SignUtil.sign(ParamSigner.join(params)));
                ApiFactory.getApi().getIp(params).enqueue(new Callback<ApiResponse<String>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<String>> call, Response<ApiResponse<String>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            String  ip  = response.body().getData();
                            // An HTTP success with a body is not enough: the body's own success
                            // flag must be set and the data must be non-empty.
                            if (response.body().isSuccess() && !TextUtils.isEmpty(ip)) {
                                callback.onResult(true, ip);
                                return;
                            }
                        }
                        // On failure the second argument holds a message, not an IP.
                        callback.onResult(false, getString(context, R.string.server_err));
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<String>> call, Throwable t) {
                        callback.onResult(false, getString(context,R.string.net_timeOut));
                    }
                });
            }


    }

    private static String getString(Context context,int errRes) {
        return context.getResources().getString(errRes);
    }

    public interface IpCallback {
        /**
         * 回调结果
         *
         * @param result true,false
         */
        void onResult(boolean result, String ip);
    }


}
