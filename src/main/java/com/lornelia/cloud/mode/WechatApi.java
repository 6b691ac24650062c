package com.lornelia.cloud.mode;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * 微信开放平台: 用授权 code 换 access_token, 再取用户信息. 回复是 JSON 文本.
 */
public interface WechatApi {

    /**
     * A Call<String> needs a converter that returns raw text. Parse it as a token reply or as an
     * errcode/errmsg error.
     */
    @GET("sns/oauth2/access_token")
    Call<String> getWxLoginToken(@QueryMap Map<String, String> params);

    @GET("sns/userinfo")
    Call<String> getWxUserInfo(@QueryMap Map<String, String> params);
}
