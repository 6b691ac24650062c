/*
 * Declares the cloud computer connect and server calls for Retrofit. Each is a form-encoded POST
 * whose fields all come from the caller's map, and its JSON reply is read into the declared type.
 * The paths have no leading slash, so they resolve under the base URL's path.
 */
package com.lornelia.cloud.api.connect;

import com.lornelia.cloud.bean.Connect;
import com.lornelia.cloud.bean.TestDelayServerData;
import com.lornelia.cloud.data.io.connect.ConnectServiceByAssistRes;
import com.lornelia.cloud.data.io.connect.GetIpRes;
import com.lornelia.cloud.data.io.connect.RepairServerRes;
import com.lornelia.cloud.data.io.connect.TestServerRes;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 连接云电脑 (api 主机).
 */
public interface ConnectService {

    /**
     * Calling a method only builds a Call; nothing is sent until it is executed or enqueued.
     */
    @FormUrlEncoded
    @POST("api/index.php/service/connect_service_by_assist")
    Call<ConnectServiceByAssistRes> doConnectServiceByAssist(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/index.php/service/connect_service_choice")
    Call<Connect> doConnectServiceChoice(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/index.php/user/get_ip")
    Call<GetIpRes> getIp(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/index.php/user/list_idc")
    Call<TestDelayServerData> getIdcList(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/index.php/serverMange/repair")
    Call<RepairServerRes> doRepairServiceConnect(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/index.php/serverMange/test_server")
    Call<TestServerRes> doGetTestServerRes(@FieldMap Map<String, String> params);
}
