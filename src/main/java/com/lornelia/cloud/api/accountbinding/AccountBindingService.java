/*
 * Declares the account binding calls as form-encoded POSTs whose fields all come from the caller's
 * map; the binding reply carries just one encrypted data string.
 */
package com.lornelia.cloud.api.accountbinding;

import com.lornelia.cloud.bean.BaseEncryptData;
import com.lornelia.cloud.data.io.accountbinding.UserInfoRes;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 第三方账号绑定 (wap 主机): 绑定与解绑走加密通道 (event=platformBind), 以及绑定情况.
 */
public interface AccountBindingService {

    @FormUrlEncoded
    @POST("api/usersControl.php")
    Call<BaseEncryptData> accountBinding(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/apk/user_bind_info.php")
    Call<UserInfoRes> getUserInfo(@FieldMap Map<String, String> params);
}
