/*
 * Declares login calls as form-encoded POSTs; both go to the same path, so only the event field
 * the caller puts in the map tells them apart, and that event has to match the reply type being
 * read.
 */
package com.lornelia.cloud.api.login;

import com.lornelia.cloud.data.io.login.AlicomParamsRes;
import com.lornelia.cloud.data.io.login.OneKeyLoginRes;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 登录事件 (wap 主机), 按 event 区分: mobile_login_init, mobile_login_check, yzm_login, bind_check, mobile_login, 第三方登录.
 */
public interface LoginService {

    @FormUrlEncoded
    @POST("api/loginControl.php")
    Call<OneKeyLoginRes> oneKeyLogin(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/loginControl.php")
    Call<AlicomParamsRes> getAlicomParams(@FieldMap Map<String, String> params);
}
