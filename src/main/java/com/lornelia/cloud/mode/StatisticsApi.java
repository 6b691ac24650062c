/*
 * Retrofit call that posts message-click statistics, sending the given map as a form-encoded
 * request body.
 */
package com.lornelia.cloud.mode;

import com.lornelia.cloud.bean.SimpleResult;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 消息点击统计 (stat 主机).
 */
public interface StatisticsApi {

    /**
     * Each map entry becomes one form field.
     */
    @FormUrlEncoded
    @POST("log/message_click")
    Call<SimpleResult> messageClickStatistics(@FieldMap Map<String, String> params);
}
