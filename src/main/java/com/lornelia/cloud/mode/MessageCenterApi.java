/*
 * Retrofit interface for the message center's three form-encoded POSTs. The list fetch returns a
 * MessageBean, and the read and delete calls each return a SimpleResult.
 */
package com.lornelia.cloud.mode;

import com.lornelia.cloud.bean.MessageBean;
import com.lornelia.cloud.bean.SimpleResult;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 消息中心 (wap 主机): 列表、已读、删除.
 */
public interface MessageCenterApi {

    @FormUrlEncoded
    @POST("api/apk/message_center.php")
    Call<MessageBean> messageCenter(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/apk/message_read.php")
    Call<SimpleResult> messageRead(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/apk/message_delete.php")
    Call<SimpleResult> deleteMessage(@FieldMap Map<String, String> params);
}
