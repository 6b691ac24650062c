/*
 * Declares the server endpoints as a Retrofit interface; Retrofit generates the implementation,
 * and each method returns a Call that does nothing until it is enqueued or executed. Every method
 * is a POST. All of them except upload are form-encoded, and upload sends a multipart body
 * instead. Most methods take a FieldMap that the caller builds and signs, as BannerLoader does,
 * while the rest name their fields one by one. Several methods share one path, such as
 * api/apk/get_allList.php or api/dealControl.php, so the server must tell them apart by the fields
 * sent, for example op_type.
 */
package com.lornelia.cloud.mode;

import okhttp3.MultipartBody;

import com.lornelia.cloud.bean.AdText;
import com.lornelia.cloud.bean.BannerInfo;
import com.lornelia.cloud.bean.BaseEncryptData;
import com.lornelia.cloud.bean.Found;
import com.lornelia.cloud.bean.KindsData;
import com.lornelia.cloud.bean.PayData;
import com.lornelia.cloud.bean.Products;
import com.lornelia.cloud.bean.RecommendApp;
import com.lornelia.cloud.bean.ServiceInfo;
import com.lornelia.cloud.bean.SimpleResult;
import com.lornelia.cloud.bean.UserInfo;
import com.lornelia.cloud.data.io.verification.VerificationRes;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Retrofit网络请求的Api
 */

public interface YunApi {

    /**
     * 登录校验
     *
     * @param map
     * @return BaseEncryptData
     */
    @POST("api/apk/client_login.php")
    @FormUrlEncoded
    Call<BaseEncryptData> checkLogin(@FieldMap Map<String, String> map);

    /**
     * 登录成功后, 业务侧对登录的用户信息进行处理
     *
     * @param map
     * @return
     */
    @POST("api/apk/login_business.php")
    @FormUrlEncoded
    Call<BaseEncryptData> loginBusiness(@FieldMap Map<String, String> map);

    /**
     * 页面引导功能接口
     *
     * @param map
     * @return
     */
    @POST("api/apk/novice_guide.php")
    @FormUrlEncoded
    Call<BaseEncryptData> isShowNoviceGuide(@FieldMap Map<String, String> map);

    /**
     * 登出
     *
     * @param map
     * @return SimpleResult
     */
    @POST("api/tech/app_logout.php")
    @FormUrlEncoded
    Call<SimpleResult> loginOut(@FieldMap Map<String, String> map);

    /**
     * 获取最新用户信息
     *
     * @param uname 用户名
     * @param pwd   密码
     * @param token token
     * @return
     */
    @POST("api/tech/userdetail.php")
    @FormUrlEncoded
    Call<ApiResponse<UserInfo>> getUserInfo(@Field("uname") String uname,
                                            @Field("pwd") String pwd,
                                            @Field("token") String token);


    /**
     * 获取游戏专区
     */
    @FormUrlEncoded
    @POST("api/apk/get_allList.php")
    Call<KindsData> getServiceKinds(@FieldMap Map<String, String> map);


    /**
     * 获取服务权限
     */
    @FormUrlEncoded
    @POST("api/apk/get_allList.php")
    Call<SimpleResult> getServiceAuthority(@FieldMap Map<String, String> map);

    /**
     * 筛选条件与排序
     */
    @FormUrlEncoded
    @POST("api/apk/get_allList.php")
    Call<ApiResponse<List<Products>>> getServiceList(@FieldMap Map<String, String> map);

    /**
     * 获取游戏详情
     */
    @FormUrlEncoded
    @POST("api/apk/get_allList.php")
    Call<ApiResponse<List<Products>>> getProductsByCode(@FieldMap Map<String, String> map);

    /**
     * 获取常用游戏推荐数据
     */
    @FormUrlEncoded
    @POST("api/apk/get_allList.php")
    Call<ApiResponse<List<Products>>> getOfenUsedProducts(@FieldMap Map<String, String> map);

    /**
     * 获取推荐应用
     */
    @FormUrlEncoded
    @POST("api/shop/about_us.php")
    Call<RecommendApp> getCommendApps(@Field("op") String op, @Field("time") String time, @Field("mark") String mark);

    /**
     * 获取图形验证码
     */
    @FormUrlEncoded
    @POST("api/yzm/getCode.php")
    Call<SimpleResult> getImgCode(@Field("op_type") String op_type, @Field("time") String time,
                                  @Field("mobile") String mobile, @Field("operation") String operation, @Field("sign") String sign);

    /**
     * 获取语音验证码
     *
     * @param msgEvent 语音验证码回调事件
     * @param mobile   手机号码
     * @param type     操作类型
     * @param code     验证码
     * @param sign     mobile sign加密
     * @param auth     验签
     * @param msg      消息
     */

    @FormUrlEncoded
    @POST("api/smsCtrl.php")
    Call<VerificationRes> getVoiceVerifyCode(@Field("msgEvent") String msgEvent,
                                             @Field("mobile") String mobile,
                                             @Field("type") String type,
                                             @Field("validate_code") String code,
                                             @Field("sign") String sign,
                                             @Field("auth") String auth,
                                             @Field("msg") String msg);


    /**
     * 获取短信验证码
     *
     * @param mobile 号码
     * @param type 操作类型
     * @param sign 加密
     * @param auth 验签
     * @return SimpleResult
     */
    @FormUrlEncoded
    @POST("api/smsCtrl.php")
    Call<SimpleResult> getVerifyCode(@Field("mobile") String mobile,
                                     @Field("type") String type,
                                     @Field("validate_code") String code,
                                     @Field("sign") String sign,
                                     @Field("auth") String auth);


    /**
     * This overload shares its path and fields with the five-argument getVerifyCode, adds a msg
     * field, and decodes the reply as VerificationRes. Java picks the overload by argument count:
     * five strings select the SimpleResult version and six select this one.
     */
    @FormUrlEncoded
    @POST("api/smsCtrl.php")
    Call<VerificationRes> getVerifyCode(@Field("mobile") String mobile,
                                        @Field("type") String type,
                                        @Field("validate_code") String code,
                                        @Field("sign") String sign,
                                        @Field("auth") String auth,
                                        @Field("msg") String msg);
    /**
     * 校验短信验证码
     *
     * @param yzm  短信验证码
     * @param type 操作类型
     * @return
     */
    @FormUrlEncoded
    @POST("api/userControl.php")
    Call<SimpleResult> checkVerifyCode(@Field("type") String type,
                                       @Field("mobile") String mobile,
                                       @Field("yzm") String yzm);

    /**
     * 购买
     */
    @FormUrlEncoded
    @POST("api/dealControl.php")
    Call<SimpleResult> buy(@FieldMap Map<String, String> map);

    /**
     * 充值、续费，获取订单详情
     */
    @FormUrlEncoded
    @POST("api/dealControl.php")
    Call<PayData> pay(@FieldMap Map<String, String> map);

    /**
     * 获取支付状态
     */
    @FormUrlEncoded
    @POST("api/dealControl.php")
    Call<SimpleResult> payStatus(@FieldMap Map<String, String> map);

    /**
     * 验证原帐号密码
     */
    @FormUrlEncoded
    @POST("api/userControl.php")
    Call<SimpleResult> verifPassword(@FieldMap Map<String, String> map);

    /**
     * 第三方登陆时候绑定旧账号接口
     */
    @FormUrlEncoded
    @POST("api/usersControl.php")
    Call<BaseEncryptData> bindWeChat(@FieldMap Map<String, String> map);

    /**
     * 重置密码
     */
    @FormUrlEncoded
    @POST("api/userControl.php")
    Call<SimpleResult> resetPsw(@FieldMap Map<String, String> map);

    /**
     * 绑定手机号码接口
     */
    @FormUrlEncoded
    @POST("api/userControl.php")
    Call<SimpleResult> bindPhone(@FieldMap Map<String, String> map);
    /**
     * 获取banner
     *
     * @param map 参数，附参数说明
     *            * @op_type 操作类型：get_BannersList
     *            * @position 位置
     *            * @ad_type 广告类型
     *            * @service_code 服务商标识
     *            * @visual_group 访客A/B标识
     *            * @user_name 用户名
     *            * @auth 验签
     * @return BannerInfo
     */
    @FormUrlEncoded
    @POST("api/apk/get_allList.php")
    Call<BannerInfo> getBannerInfo(@FieldMap Map<String, String> map);

    /**
     * 删除消息
     */
    @FormUrlEncoded
    @POST("api/apk/delMsg.php")
    Call<SimpleResult> delMsg(@FieldMap Map<String, String> map);

    /**
     * 更换昵称
     */
    @FormUrlEncoded
    @POST("api/apk/ModifyNickname.php")
    Call<BaseEncryptData> changeNickname(@FieldMap Map<String, String> map);

    /**
     * 滚动广播数据接口
     */
    @FormUrlEncoded
    @POST("api/apk/get_allList.php")
    Call<ApiResponse<List<AdText>>> getAdText(@FieldMap Map<String, String> map);

    /**
     * 用户提现申请接口
     */
    @FormUrlEncoded
    @POST("api/usersControl.php")
    Call<BaseEncryptData> putforwardState(@FieldMap Map<String, String> map);

    /**
     * 用户提现页面确认弹窗
     */
    @FormUrlEncoded
    @POST("api/usersControl.php")
    Call<BaseEncryptData> confrimPurtforward(@FieldMap Map<String, String> map);

    /**
     * 游戏推荐
     */
    @FormUrlEncoded
    @POST("api/apk/get_allList.php")
    Call<ApiResponse<List<Found>>> getFound(@FieldMap Map<String, String> map);

    /**
     * 获取弹窗提示接口
     */
    @FormUrlEncoded
    @POST("api/apk/get_prompt_info.php")
    Call<BaseEncryptData> getPrompt(@FieldMap Map<String, String> map);


    /**
     * 获取服务信息
     */
    @FormUrlEncoded
    @POST("api/apk/get_allList.php")
    Call<ApiResponse<ServiceInfo>> getServiceInfo(@FieldMap Map<String, String> map);

    /**
     * 分享奖励记录
     */
    @FormUrlEncoded
    @POST("api/apk/pageShare.php")
    Call<SimpleResult> pageShare(@FieldMap Map<String, String> map);

    /**
     * 绑定邮箱
     */
    @FormUrlEncoded
    @POST("api/apk/email_chg.php")
    Call<SimpleResult> bindEmail(@Field("uname") String uname, @Field("pwd") String pwd, @Field("email") String email);

    /**
     * 上传
     */
    @POST("api/apk/ModifyAvatar.php")
    Call<SimpleResult> upload(@Body MultipartBody requestBody);
}
