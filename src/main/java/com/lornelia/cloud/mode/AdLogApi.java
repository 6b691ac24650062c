/*
 * Retrofit interface with one call that posts ad click log fields as a form and returns a
 * SimpleResult.
 */
package com.lornelia.cloud.mode;

import com.lornelia.cloud.bean.SimpleResult;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 广告点击日志 (stat 主机).
 */
public interface AdLogApi {

    /**
     * FieldMap needs form encoding; each map entry is sent as one form field.
     */
    @FormUrlEncoded
    @POST("log/ad_click")
    Call<SimpleResult> logAdClicked(@FieldMap Map<String, String> params);
}
