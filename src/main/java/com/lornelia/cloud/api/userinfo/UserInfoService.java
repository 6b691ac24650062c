/*
 * Declares two user setting calls as form-encoded POSTs; every field comes from the caller's map,
 * and each reply is read into its own response type.
 */
package com.lornelia.cloud.api.userinfo;

import com.lornelia.cloud.data.io.user.ActivationCodeRes;
import com.lornelia.cloud.data.io.user.SetQueueAssistRes;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 用户设置 (api 主机): 调试激活码、排队助手开关.
 */
public interface UserInfoService {

    @FormUrlEncoded
    @POST("api/index.php/user/check_activation_code")
    Call<ActivationCodeRes> checkActivationCode(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/index.php/user/set_queue_assist")
    Call<SetQueueAssistRes> setQueueAssist(@FieldMap Map<String, String> params);
}
