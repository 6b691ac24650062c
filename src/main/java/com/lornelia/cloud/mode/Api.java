package com.lornelia.cloud.mode;

import com.lornelia.cloud.bean.BaseEncryptData;
import com.lornelia.cloud.bean.Connect;
import com.lornelia.cloud.bean.LoginBean;
import com.lornelia.cloud.bean.PayComfirm;
import com.lornelia.cloud.bean.ProductCode;
import com.lornelia.cloud.bean.SimpleResult;
import com.lornelia.cloud.bean.TestDelayServerData;
import com.lornelia.cloud.bean.TouristsAccount;
import com.lornelia.cloud.bean.UsableIdc;
import com.lornelia.cloud.bean.UseServiceInfo;
import com.lornelia.cloud.bean.UserSettingData;
import com.lornelia.cloud.bean.UserSettingInfo;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * httpapi
 */

public interface Api {

    /**
     * 登录
     */
    @FormUrlEncoded
    @POST("api/index.php/user/login_app")
    Call<ApiResponse<LoginBean>> login(@FieldMap Map<String, String> params);

    /**
     * 获取提示文案
     */
    @FormUrlEncoded
    @POST("api/index.php/serverMange/switchSystemText")
    Call<SimpleResult> getChangeServerText(@FieldMap Map<String, String> params);

    /**
     * 获取断开连接时的提示语
     */
    @FormUrlEncoded
    @POST("api/index.php/serverMange/exit_server_txt")
    Call<SimpleResult> getReleaseTxt(@FieldMap Map<String, String> params);

    /**
     * 退出登录
     * 接口：api/index.php/user/login_out
     */
    @FormUrlEncoded
    @POST("api/index.php/user/login_out")
    Call<SimpleResult> loginOut(@FieldMap Map<String, String> params);

    /**
     * 重启服务
     * method=POST
     * 接口：api/index.php/serverMange/restart
     */
    @FormUrlEncoded
    @POST("api/index.php/serverMange/restart")
    Call<SimpleResult> resetServer(@FieldMap Map<String, String> params);


    /**
     * 获取服务器配置
     * method=POST
     * 接口：api/index.php/user/list_idc
     */
    @FormUrlEncoded
    @POST("api/index.php/user/list_idc")
    Call<TestDelayServerData> getServerList(@FieldMap Map<String, String> params);

    /**
     * 切换服务器
     * method=POST
     * 接口：api/index.php/user/set_idc
     */
    @FormUrlEncoded
    @POST("api/index.php/user/set_idc")
    Call<SimpleResult> changeServer(@FieldMap Map<String, String> params);

    /**
     * 释放服务器
     * method=POST
     * 接口：api/index.php/serverMange/exit_server
     */
    @FormUrlEncoded
    @POST("api/index.php/serverMange/exit_server")
    Call<SimpleResult> releaseServer(@FieldMap Map<String, String> params);

    /**
     * 获取服务
     * method=POST
     * 接口：api/index.php/service/list_inuse_service
     */
    @FormUrlEncoded
    @POST("api/index.php/service/list_inuse_service")
    Call<UseServiceInfo> getUseServiceInfo(@FieldMap Map<String, String> params);

    /**
     * 限免体验确认
     * method=POST
     * 接口：api/index.php/service/check_experience
     */
    @FormUrlEncoded
    @POST("api/index.php/service/check_experience")
    Call<ApiResponse<List<String>>> checkExperience(@FieldMap Map<String, String> params);


    /**
     * 获取所有套餐信息
     * method=POST
     * 接口：api/index.php/service/switchStatus
     */
    @FormUrlEncoded
    @POST("api/index.php/service/switchStatus")
    Call<ApiResponse<Connect.Meal>> switchStatus(@FieldMap Map<String, String> params);


    /**
     * 连接云游戏
     * method=POST
     * 接口：api/index.php/service/connect_service_choice
     */
    @FormUrlEncoded
    @POST("api/index.php/service/connect_service_choice")
    Call<Connect> connect(@FieldMap Map<String, String> params);

    /**
     * 安量扣量确认
     * method=POST
     * 接口：api/index.php/service/anliang_confirm
     */
    @FormUrlEncoded
    @POST("api/index.php/service/anliang_confirm")
    Call<PayComfirm> anliangConfirm(@FieldMap Map<String, String> params);

    /**
     * 按量连接
     * method=POST
     * 接口：api/index.php/service/connect_service_by_anliang
     */
    @FormUrlEncoded
    @POST("api/index.php/service/connect_service_by_anliang")
    Call<ApiResponse<Connect.Meal>> ensureConsume(@FieldMap Map<String, String> params);


    /**
     * 排队连接
     * method=POST
     * 接口：api/index.php/service/connect_service_by_queue
     */
    @FormUrlEncoded
    @POST("api/index.php/service/connect_service_by_queue")
    Call<ApiResponse<Connect.Meal>> ensureUse(@FieldMap Map<String, String> params);


    /**
     * 时长盒子确认连接
     * method=POST
     * 接口：api/index.php/service/connect_service_by_confirm
     */
    @FormUrlEncoded
    @POST("api/index.php/service/connect_service_by_confirm")
    Call<ApiResponse<Connect.Meal>> ensureConnect(@FieldMap Map<String, String> params);


    /**
     * 时长盒子进入使用
     * method=POST
     * 接口：api/index.php/service/connect_service_by_timeInterval
     */
    @FormUrlEncoded
    @POST("api/index.php/service/connect_service_by_timeInterval")
    Call<ApiResponse<Connect.Meal>> enterTimeLenMode(@FieldMap Map<String, String> params);

    /**
     * 添加常用服务
     * method=POST
     * 接口：api/index.php/service/add_often_service
     */
    @FormUrlEncoded
    @POST("api/index.php/service/add_often_service")
    Call<SimpleResult> addService(@FieldMap Map<String, String> params);


    /**
     * 获取当前的用户设置信息
     * url = api/index.php/user/user_settings
     * method = POST
     */
    @FormUrlEncoded
    @POST("api/index.php/user/user_settings")
    Call<UserSettingInfo> getUserSettingInfo(@FieldMap Map<String, String> params);

    /**
     * 获取当前用户服务列表
     * url = api/index.php/serverMange/user_service_status
     * method = POST
     */
    @FormUrlEncoded
    @POST("api/index.php/serverMange/user_service_status")
    Call<BaseEncryptData> getServiceState(@FieldMap Map<String, String> params);

    /**
     * 退出排队
     * url = api/index.php/queue/delete
     * method = POST
     */
    @FormUrlEncoded
    @POST("api/index.php/queue/delete")
    Call<SimpleResult> cancelQue(@FieldMap Map<String, String> params);

    /**
     * 加入排队
     * url = api/index.php/queue/insert
     * method = POST
     */
    @FormUrlEncoded
    @POST("api/index.php/queue/insert")
    Call<ApiResponse<Connect.QueBean>> joinQue(@FieldMap Map<String, String> params);

    /**
     * 取消等待服务器开机
     * url = api/index.php/service/cancel_use_status
     * method = POST
     */
    @FormUrlEncoded
    @POST("api/index.php/service/cancel_use_status")
    Call<SimpleResult> cancelServer(@FieldMap Map<String, String> params);

    /**
     * 获取常用服务
     * url = api/index.php/service/list_often_service
     * method = POST
     */
    @FormUrlEncoded
    @POST("api/index.php/service/list_often_service")
    Call<ApiResponse<List<ProductCode>>> getOfenUsedProducts(@FieldMap Map<String, String> params);

    /**
     * 测试请求
     */
    @FormUrlEncoded
    @POST("abtest.php")
    Call<String> test(@Header("Accept-Encoding") String encoding, @Field("action") String action);

    /**
     * 上报可用线路列表
     */
    @FormUrlEncoded
    @POST("api/index.php/user/idc_list_check")
    Call<ApiResponse<UsableIdc>> uploadUsableIdcList(@FieldMap Map<String, String> params);

    /**
     * 获取当前自动/手动模式
     * user_speed_mode
     */
    @FormUrlEncoded
    @POST("api/index.php/user/user_speed_mode")
    Call<ApiResponse<UserSettingData>> getAutoSelectIdcMode(@FieldMap Map<String, String> params);

    /**
     * 设置服务器选择模式
     * url = api/index.php/user/set_speed_mode
     * post
     */
    @FormUrlEncoded
    @POST("api/index.php/user/set_speed_mode")
    Call<SimpleResult> setSelectIdcMode(@FieldMap Map<String, String> params);


    /**
     * 切换系统
     * url = api/index.php/serverMange/switchSystem
     * post
     */
    @FormUrlEncoded
    @POST("api/index.php/serverMange/switchSystem")
    Call<ApiResponse<Connect.Meal>> changeserver(@FieldMap Map<String, String> params);

    /**
     * 获取服务器IP
     * url = api/index.php/client/client_getIP
     * post
     */
    @FormUrlEncoded
    @POST("api/index.php/client/client_getIP")
    Call<ApiResponse<String>> getIp(@FieldMap Map<String, String> params);

    /**
     * 创建临时子账号
     * url = api/index.php/user/create_tourists_system
     * post
     */
    @FormUrlEncoded
    @POST("api/index.php/user/create_tourists_system")
    Call<TouristsAccount> create_tourists_system(@FieldMap Map<String, String> params);
}
