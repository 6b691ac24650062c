/*
 * Retrofit interface with one form-encoded POST that sends a field map for an update check and
 * returns an UpdateInfo.
 */
package com.lornelia.cloud.mode;

import com.lornelia.cloud.bean.UpdateInfo;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 开放平台 (open 主机): 版本更新检查.
 */
public interface OpenApi {

    @FormUrlEncoded
    @POST("api/app/check_update")
    Call<UpdateInfo> checkUpdate(@FieldMap Map<String, String> params);
}
