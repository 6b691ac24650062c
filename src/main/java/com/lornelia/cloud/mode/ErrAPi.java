/*
 * Retrofit interface with one call that posts error log fields as a form to log/abnormal and
 * returns a SimpleResult.
 */
package com.lornelia.cloud.mode;

import com.lornelia.cloud.bean.SimpleResult;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 报错日志服务 (stat 主机).
 */
public interface ErrAPi {

    /**
     * FieldMap needs form encoding; each map entry becomes one form field.
     */
    @FormUrlEncoded
    @POST("log/abnormal")
    Call<SimpleResult> abnormal(@FieldMap Map<String, String> params);
}
