/*
 * Builds a signed form request for a list of banners, sends it asynchronously through
 * YunApi.getBannerInfo, and reports the outcome to a BannerCallback as either the banner list or
 * an error string. The string constants are values callers can pass into loadBanners. The loader
 * keeps no state beyond the error text cached in a static field, so calls are independent and can
 * overlap.
 */
package com.lornelia.cloud.mode;

import android.text.TextUtils;

import com.lornelia.base.components.AppInfo;
import com.lornelia.base.io.exception.DLException;
import com.lornelia.cloud.R;
import com.lornelia.cloud.bean.BannerInfo;
import com.lornelia.cloud.mode.callback.BannerCallback;
import com.lornelia.cloud.util.UserUtil;
import com.lornelia.dlbaselib.util.ParamSigner;
import com.lornelia.dlbaselib.util.SignUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Description : Banner 加载类,统一加载
 */

public class BannerLoader {

    /**
     * 启动页
     */
    public static final String LAUNCHER = "launcher";


    /**
     * 首页
     */
    public static final String INDEX = "index";


    public static final String SERVICE = "service";
    /**
     * 发现
     */
    public static final String FIND = "find";

    /**
     * 我的
     */
    public static final String MINE = "mine";

    /**
     * 队列
     */
    public static final String QUEUE = "queue";
    public static final String GROUP_ONE = "1";
    public static final String GROUP_TWO = "2";
    public static final String GROUP_THREE = "3";

    /**
     * Read once when the class is first loaded, so AppInfo must already hold a context by then;
     * otherwise class initialisation fails before any request is built.
     */
    private static final String SERVER_ERR = AppInfo.getContext().getResources().getString(R.string.server_err);

    /**
     * @return 返回请求的 Call, 可以用来 订阅 , 销毁
     */
    public static Call loadBanners(String position, String adType, String serviceCode, BannerCallback callback) {

        // A HashMap gives no key order, so ParamSigner.join is relied on to produce the string
        // that gets signed.
        Map<String, String> map = new HashMap<>();
        map.put("op_type", "get_BannersList");

        map.put("position", position);
        map.put("ad_type", adType);
        map.put("service_code", serviceCode);
        // Logged-in users are sent group "1" and guests group "2".
        map.put("visual_group", UserUtil.isLoggedIn() ? "1" : "2");//访客A/B标识

        if (UserUtil.getUserType().equals("member")) {
        }
        map.put("user_name", "");

        // The signature covers every entry placed in the map above. Any parameter added after this
        // line would travel unsigned, so new fields must be put before it.
        map.put("auth", SignUtil.sign(ParamSigner.join(map)));


        Call<BannerInfo> call = ApiFactory.getYunApi().getBannerInfo(map);

        // The request runs asynchronously, so loadBanners returns before either callback method
        // has run.
        call.enqueue(new Callback<BannerInfo>() {
            @Override
            public void onResponse(Call<BannerInfo> call, Response<BannerInfo> response) {
                if (callback != null) {
                    // A non-2xx HTTP status goes straight to the generic error and the body is
                    // never inspected.
                    if (response.isSuccessful()) {

                        BannerInfo bi = response.body();
                        // The list is delivered only when the body exists, reports success and
                        // carries data. For example, a body with success false and msg "x" reaches
                        // onError("x").
                        if (bi != null && bi.isSuccess() && bi.getData() != null) {
                            // The raw List cast means the element type is whatever
                            // BannerInfo.getData holds; it is not checked at this point.
                            callback.onSuccess((List) bi.getData());
                        } else if (bi != null && !TextUtils.isEmpty(bi.getMsg())) {
                            callback.onError(bi.getMsg());
                        } else {
                            // This covers a null body, or a failed result that has an empty
                            // message.
                            callback.onError(SERVER_ERR);
                        }
                    } else {
                        callback.onError(SERVER_ERR);
                    }
                }
            }

            @Override
            public void onFailure(Call<BannerInfo> call, Throwable t) {
                //请求banner失败
                if (callback != null) {
                    // Transport failures, such as no connection, a timeout or a parse error, are
                    // turned into a readable message by DLException rather than passing the
                    // Throwable on.
                    callback.onError(DLException.getException(AppInfo.getContext(), t).getExceptionMsg());
                }
            }
        });


        // Callers keep this Call so they can cancel it; after cancellation Retrofit reports
        // onFailure, which still reaches the callback if it is non-null.
        return call;
    }

}
