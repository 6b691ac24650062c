/*
 * Retrofit interface for the stat host's log endpoints. Each call is a form-encoded POST. Most
 * take a caller-built field map and return a SimpleResult. The sampling upload returns an
 * UploadSamplingNetworkInfo instead, and the connect log takes five named fields.
 */
package com.lornelia.cloud.mode;

import com.lornelia.cloud.bean.SimpleResult;
import com.lornelia.cloud.bean.UploadSamplingNetworkInfo;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 统计服务 (stat 主机): 登录、首次安装、开关与视频点击、反馈、网络采样、连接日志.
 */
public interface LogApi {

    /**
     * The map's keys are sent as the form field names unchanged, so the caller decides the exact
     * field set.
     */
    @FormUrlEncoded
    @POST("log/login")
    Call<SimpleResult> logLoginLog(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("log/first_install")
    Call<SimpleResult> logFirstInstall(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("log/root_switch")
    Call<SimpleResult> rootSwitchsClicked(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("log/feedback")
    Call<SimpleResult> uploadFeedback(@FieldMap Map<String, String> params);

    /**
     * The only call here whose reply is not a SimpleResult.
     */
    @FormUrlEncoded
    @POST("log/sampling_network")
    Call<UploadSamplingNetworkInfo> uploadSamplingNetWork(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("log/video_click")
    Call<SimpleResult> logVideoClicked(@FieldMap Map<String, String> params);

    /**
     * Fixed field names instead of a map: the arguments go out as client_id, deviceno, serverip,
     * source and action, in that order, and Retrofit leaves out any field whose value is null.
     */
    @FormUrlEncoded
    @POST("log/connect")
    Call<SimpleResult> log(@Field("client_id") String clientId, @Field("deviceno") String deviceno,
                           @Field("serverip") String serverip, @Field("source") String source,
                           @Field("action") String action);
}
