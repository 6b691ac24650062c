/*
 * Logs a user in through a chain of asynchronous requests that share state through preferences.
 * login2 checks the input and posts the signed map from buildLoginParams, then passes the returned
 * LoginBean to checkLogin. checkLogin calls an encrypted second endpoint and stores its token and
 * its auth/salt values as cookies. It then saves the account in preferences, reconnects the
 * websocket and fires loginBusiness, fetchUserInfo and applyIdcMode. fetchUserInfo reads the token
 * that checkLogin saved, which is why it runs only after that save, and on success it is the only
 * place that reports CODE_SUCCESS. Each path through login2 ends in a single onResult call.
 */
package com.lornelia.cloud.mode;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.lornelia.base.communication.websocket.WebSocketClientWrapper;
import com.lornelia.base.communication.websocket.WebSocketHelper;
import com.lornelia.base.components.AppInfo;
import com.lornelia.base.db.SPController;
import com.lornelia.cloud.App;
import com.lornelia.cloud.R;
import com.lornelia.cloud.bean.BaseEncryptData;
import com.lornelia.cloud.bean.CheckLoginBean;
import com.lornelia.cloud.bean.LoginBean;
import com.lornelia.cloud.bean.PartnerData;
import com.lornelia.cloud.bean.UserInfo;
import com.lornelia.cloud.bean.UserSettingData;
import com.lornelia.cloud.data.io.user.DLUserInfo;
import com.lornelia.cloud.data.io.user.DLUserManager;
import com.lornelia.cloud.util.AppCacheHelper;
import com.lornelia.cloud.util.DeviceUtils;
import com.lornelia.cloud.util.PackageUtils;
import com.lornelia.cloud.util.PartnerDataHolder;
import com.lornelia.cloud.util.SpUtil;
import com.lornelia.cloud.util.UserNameStore;
import com.lornelia.cloud.util.UserUtil;
import com.lornelia.dlbaselib.util.ParamSigner;
import com.lornelia.dlbaselib.util.SignUtil;
import com.lornelia.gamestream.core.computers.IdentityManager;
import com.lornelia.gamestream.core.utils.GSLog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.fennevia.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 处理登录相关请求流程
 */

public class LoginMode {

    /**
     * Resolves a string resource through the given context, so the context must be non-null;
     * login2 checks this before any call reaches here.
     */
    private static String getString(Context context, int errRes) {
        return context.getResources().getString(errRes);
    }

    /**
     * 构建登录请求参数
     *
     * @param context      当前界面上下文
     * @param userName     手机号
     * @param userPsw      密码
     */

    public static Map<String, String> buildLoginParams(Context context, String userName, String userPsw) {
        // Every value goes in as a string, so numbers are converted with String.valueOf or by
        // concatenation.
        Map<String, String> params = new HashMap<>();
        int versionCode = PackageUtils.getVersionCode(context, context.getPackageName());
        params.put("uname", userName);
        params.put("upasswd", userPsw);
        params.put("mark", String.valueOf(1));
        params.put("versioncode", versionCode + "");
        params.put("mac", DeviceUtils.getWifiMacAddress(context));
        params.put("platform", String.valueOf(0));
        // "trunk" is added only when App.getEmptyString() returns a non-empty value.
        if (!TextUtils.isEmpty(App.getEmptyString()))
            params.put("trunk", App.getEmptyString());
        // If no registrationId was ever stored, an empty string is sent.
        params.put("registrationId", (String) SpUtil.get(context, "registrationId", ""));
        PartnerData partnerData = PartnerDataHolder.getPartnerData(context);
        // The channel code and token are sent only when partner data is available; the token is
        // the signature of the app key followed by partnalId.
        if (partnerData != null) {
            String token = SignUtil.sign(partnerData.getAppKey() + "" + partnerData.getPartnalId());
            params.put("channel_code", "" + partnerData.getChannelId());
            params.put("token", "" + token);
        }
        // "auth" is computed last, over every entry above, so it must stay the final put.
        params.put("auth", SignUtil.sign(ParamSigner.join(params)));
        return params;
    }

    /**
     * 登录方法实现
     *
     * @param context       当前界面上下文
     * @param userName      手机号
     * @param userPsw       密码
     * @param loginCallback 登录回调
     */
    public static void login2(final Context context, final String userName, final String userPsw, final LoginCallback loginCallback) {

        // Without a callback nothing is validated or sent.
        if (loginCallback != null) {
            // These early errors are delivered synchronously on the caller's thread, before any
            // network call.
            if (context == null) {
                loginCallback.onResult(LoginCallback.CODE_ERROR, ("context = null"));
                return;
            }

            if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(userPsw)) {
                loginCallback.onResult(LoginCallback.CODE_ERROR, ("userName or userPsw = null"));
                return;
            }

            Map<String, String> params = buildLoginParams(context, userName, userPsw);

            Call<ApiResponse<LoginBean>> call = ApiFactory.getApi().login(params);

            call.enqueue(new Callback<ApiResponse<LoginBean>>() {
                @Override
                public void onResponse(Call<ApiResponse<LoginBean>> call, Response<ApiResponse<LoginBean>> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        ApiResponse<LoginBean> bean = response.body();
                        // On server success the flow continues in checkLogin, which owns the final
                        // result; the UI gets nothing yet.
                        if (bean.isSuccess()) {
                            checkLogin(context, bean.getData(), userName, userPsw, loginCallback);
                        } else {
                            // When the server's show field is "box", CODE_BOX tells the UI to
                            // present the server message as a dialog instead of a plain error.
                            if ("box".equals(bean.getShow())) {
                                loginCallback.onResult(LoginCallback.CODE_BOX, (bean.getMsg()));
                            } else {
                                loginCallback.onResult(LoginCallback.CODE_ERROR, (bean.getMsg()));
                            }
                        }
                    } else {
                        // Covers non-2xx HTTP responses and empty bodies.
                        loginCallback.onResult(LoginCallback.CODE_ERROR, (getString(context, R.string.server_err)));
                    }


                }

                @Override
                public void onFailure(Call<ApiResponse<LoginBean>> call, Throwable t) {
                    loginCallback.onResult(LoginCallback.CODE_ERROR, (getString(context, R.string.net_timeOut)));
                }
            });
        }
    }


    /**
     * 校验登录, 保存登录信息后拉取个人信息
     *
     * @param loginBen     登录返回数据
     * @param userInput    用户输入的用户名
     * @param userPassword userPassword
     */
    public static void checkLogin(final Context context, final LoginBean loginBen, final String userInput, final String userPassword, final LoginCallback loginCallback) {

        // The capacity fits the four fields plus "auth".
        Map<String, String> params = new HashMap<>(5);
        params.put("uname", loginBen.getUname());
        // The user name comes from the server's LoginBean, but the password is the one the user
        // typed.
        params.put("pwd", userPassword);
        params.put("udid", IdentityManager.getDeviceId(context));
        params.put("app_vision", String.valueOf(AppInfo.getVersionCode()));

        params.put("auth", SignUtil.sign(ParamSigner.join(params)));
        // The map is signed first and then encrypted as a whole under the named secret; the reply
        // at 246 is decrypted with the same name.
        Call<BaseEncryptData> call = ApiFactory.getYunApi().checkLogin(SignUtil.encrypt(params, "officalNetworkSecret"));
        //传递用户名，密码，udid，api_version(当前版本号)
        call.enqueue(new Callback<BaseEncryptData>() {
            @Override
            public void onResponse(Call<BaseEncryptData> call, Response<BaseEncryptData> response) {
                //1、api/client_login.php登录返回
                if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {

                    String data = SignUtil.decrypt(response.body().getData(), "officalNetworkSecret");
                    String syncedAuth = null;
                    String syncedSalt = null;
                    // A malformed reply is only logged: the flow still reaches the account-saving
                    // step below, so a parse error alone does not fail the login.
                    try {
                        ApiResponse<CheckLoginBean> checkLoginRes = new Gson()
                                .fromJson(data, new TypeToken<ApiResponse<CheckLoginBean>>() {
                                }.getType());
                        //保存登录返回token
                        if (checkLoginRes.getData() != null && checkLoginRes.getData().getToken() != null) {
                            // This token is what fetchUserInfo reads later, so it must be stored
                            // before that call.
                            SpUtil.put(context, "check_login_token_key", checkLoginRes.getData().getToken());
                        }
                        if (checkLoginRes.getData() != null) {
                            String auth = checkLoginRes.getData().getAuth();
                            String saltkey = checkLoginRes.getData().getSaltkey();
                            // The cookies are written only when both auth and saltkey are present.
                            if (!TextUtils.isEmpty(auth) && !TextUtils.isEmpty(saltkey)) {
                                String encode_auth = "";
                                try {
                                    encode_auth = URLEncoder.encode(auth, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    GSLog.info("----checkLogin----UnsupportedEncodingException--> " + e.getMessage());
                                }
                                // Stored URL-encoded in SPController, a different store from
                                // SpUtil, under the same value used for the cookie.
                                SPController.getInstance().setStringValue("AUTH_VALUE", encode_auth);
                                SPController.getInstance().setStringValue("SALT_VALUE", saltkey);
                                syncCookies(encode_auth, saltkey, ApiFactory.getYunBaseUrl());
                                // These are remembered so the cookies can be restored if the
                                // account-switch branch below wipes them.
                                syncedAuth = encode_auth;
                                syncedSalt = saltkey;
                            }
                        }

                    } catch (JsonSyntaxException e) {
                        Logger.error("LoginLog", "[LoginMode-checkLogin] e = " + e.getMessage());
                    }

                    // This stage depends on the first login's token and uname, not on whether the
                    // check-login reply parsed.
                    if (loginBen != null && !TextUtils.isEmpty(loginBen.getToken())
                            && !TextUtils.isEmpty(loginBen.getUname())) {
                        //判断是否是登录不同的账号
                        String phoneNum = (String) SpUtil.get(context, "UserPhoneNum", "");
                        String userNameOld = (String) SpUtil.get(context, "UserInputName", "");
                        // An account switch is assumed only when both stored values exist and the
                        // input matches neither. Example: stored phone "A", stored input "a1", new
                        // input "a1" means same account, no wipe; new input "b" clears the cache
                        // and cookies.
                        if (!TextUtils.isEmpty(phoneNum)
                                && !TextUtils.isEmpty(userNameOld)
                                && !phoneNum.equals(userInput)
                                && !userNameOld.equals(userInput)) {
                            //用户输入不同
                            // 清空游戏缓存和cookie
                            AppCacheHelper.clearCache();
                            // This wipe also deletes the auth/salt cookies just set by
                            // syncCookies, hence the re-sync right after.
                            CookieManager.getInstance().removeAllCookie();
                            CookieManager.getInstance().removeSessionCookie();
                            if (syncedAuth != null) {
                                syncCookies(syncedAuth, syncedSalt, ApiFactory.getYunBaseUrl());
                            }
                        }
                        // These writes come after the comparison because it needs the previous
                        // values.
                        SpUtil.put(context, "UserInputName", userInput);//这次输入的用户名

                        SpUtil.put(context, "UserPhoneNum", loginBen.getUname());

                        SpUtil.put(context, "UserToken", loginBen.getToken());

                        SpUtil.put(context, "UserPsw", userPassword);

                        // Marking the user as "member" makes IpLoader send the stored phone
                        // number.
                        UserUtil.setUserType("member");//设置用户类型

                        UserUtil.setPushTag(loginBen.getPush_tag());
                        Logger.debug("PushLog",
                                "loginsucc pushTag:" + loginBen.getPush_tag());

                        UserNameStore.saveUserName(loginBen.getUname());

                        DLUserInfo user = new DLUserInfo();
                        user.setUserName(loginBen.getUname());
                        user.setPassword(userPassword);
                        DLUserManager.saveUserInfo(user);

                        // 重新连接 websocket
                        WebSocketClientWrapper.getInstance().disConnect();
                        // The old connection is dropped first so the socket reconnects under the
                        // new user name.
                        WebSocketClientWrapper.getInstance().connect(WebSocketHelper.getWsUrl(user.getUserName(), "1"));
                        GSLog.info("-----websocket-----> connect: " + user.getUserName());
                        //业务侧 loginBuss
                        loginBusiness(loginBen.getUname(), userPassword, context);
                        //调用个人信息接口, 并且向UI 返回登录成功
                        fetchUserInfo(context, loginBen.getUname(), userPassword, loginCallback);
                        // 执行一次用户默认设置
                        applyIdcMode(loginBen.getUname());
                    } else {
                        // Reached when the first login returned no token or no uname.
                        loginCallback.onResult(LoginCallback.CODE_ERROR, (getString(context, R.string.server_err)));
                    }
                } else {
                    // Covers HTTP errors, empty bodies and replies without encrypted data.
                    loginCallback.onResult(LoginCallback.CODE_ERROR, (getString(context, R.string.server_err)));
                }
            }

            @Override
            public void onFailure(Call<BaseEncryptData> call, Throwable t) {
                loginCallback.onResult(LoginCallback.CODE_ERROR, (getString(context, R.string.net_timeOut)));

            }
        });
    }

    /**
     * 登录后通知业务侧
     *
     * @param userName 手机号
     * @param userPsw  密码
     * @param context  当前界面上下文
     */
    private static void loginBusiness(final String userName, final String userPsw,
                                       final Context context) {
        //登录通知业务侧
        Map<String, String> params = new HashMap<>(5);
        // Same fields, signing and encryption as checkLogin.
        params.put("uname", userName);
        params.put("pwd", userPsw);
        params.put("udid", IdentityManager.getDeviceId(context));
        params.put("app_vision", String.valueOf(AppInfo.getVersionCode()));
        params.put("auth", SignUtil.sign(ParamSigner.join(params)));

        Call<BaseEncryptData> call = ApiFactory.getYunApi().loginBusiness(SignUtil.encrypt(params, "officalNetworkSecret"));
        call.enqueue(new Callback<BaseEncryptData>() {
            // Both outcomes are ignored.
            @Override
            public void onResponse(Call<BaseEncryptData> call, Response<BaseEncryptData> response) {
            }

            @Override
            public void onFailure(Call<BaseEncryptData> call, Throwable t) {
            }
        });

    }


    private static void syncCookies(String auth, String saltkey, String url) {
        // The instance is created first because the pre-Lollipop branch below calls
        // CookieSyncManager.getInstance().
        CookieSyncManager.createInstance(App.getInstance().getApplicationContext());

        // Every cookie in the WebView store is cleared, not just these two, on each call.
        CookieManager.getInstance().removeAllCookie();
        CookieManager.getInstance().removeSessionCookie();

        String authCookie = "lCoH_2132_auth=" + auth + ";path=/";
        String saltkeyCookie = "lCoH_2132_saltkey=" + saltkey + ";path=/";

        CookieManager cookieManager = CookieManager.getInstance();
        // From API 21, session cookies are removed and the store is flushed to disk; older
        // versions use the deprecated sync manager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeSessionCookies(null);
            cookieManager.flush();
        } else {
            cookieManager.removeSessionCookie();
            CookieSyncManager.getInstance().sync();
        }

        cookieManager.setAcceptCookie(true);
        // Both cookies are set on the same URL with path "/", so they apply to every page under
        // it.
        cookieManager.setCookie(url, authCookie);
        cookieManager.setCookie(url, saltkeyCookie);
        // 只记录是否已设置, 不输出 cookie 内容
        GSLog.info("----setCookie----> " + !TextUtils.isEmpty(CookieManager.getInstance().getCookie(url)));
        GSLog.info("----setCookieUrl----> " + url);
    }

    /**
     * 调用个人信息接口
     *
     * @param uname    手机号
     * @param password 密码
     */
    public static void fetchUserInfo(final Context context, String uname, String password, final LoginCallback loginCallback) {

        // Empty if checkLogin never saved a token.
        String login_token = (String) SpUtil.get(context, "check_login_token_key", "");
        Call<ApiResponse<UserInfo>> call = ApiFactory.getYunApi().getUserInfo(uname, password, login_token);
        call.enqueue(new Callback<ApiResponse<UserInfo>>() {
            @Override
            public void onResponse(Call<ApiResponse<UserInfo>> call, Response<ApiResponse<UserInfo>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse<UserInfo> bean = response.body();
                    // A success flag without data is treated as a server error.
                    if (bean.isSuccess() && bean.getData() != null) {
                        UserUtil.setUserVip(bean.getData().getVipGrade());//设置用户vip等级
                        UserUtil.setPreSell(bean.getData().getPreSell());//设置预售用户类型
                        SpUtil.put(context, "UserPhone", bean.getData().getPhone());//存储手机号
                        AppCacheHelper.saveUserInfo(bean.getData());
                        loginCallback.onResult(LoginCallback.CODE_SUCCESS, "");
                    } else if (!bean.isSuccess() && bean.getStatus() == 10003) {
                        loginCallback.onResult(LoginCallback.CODE_ERROR, (bean.getMsg()));
                    } else {
                        loginCallback.onResult(LoginCallback.CODE_ERROR, (getString(context, R.string.server_err)));
                    }
                } else {

                    loginCallback.onResult(LoginCallback.CODE_ERROR, (getString(context, R.string.server_err)));
                }

            }

            @Override
            public void onFailure(Call<ApiResponse<UserInfo>> call, Throwable t) {
                // Transport failures here report the maintenance message, not the timeout text
                // used elsewhere.
                loginCallback.onResult(LoginCallback.CODE_ERROR, (getString(context, R.string.net_server_maintenance)));
            }
        });
    }

    private static void applyIdcMode(String userName) {
        // The capacity fits "uname" plus "auth".
        Map<String, String> params = new HashMap<>(2);
        params.put("uname", userName);
        params.put("auth", SignUtil.sign(ParamSigner.join(params)));
        ApiFactory.getApi().getAutoSelectIdcMode(params).enqueue(new Callback<ApiResponse<UserSettingData>>() {
            @Override
            public void onResponse(Call<ApiResponse<UserSettingData>> call, Response<ApiResponse<UserSettingData>> response) {
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess() && response.body().getData() != null) {
                    // Any value other than 1 turns auto-selection on.
                    if (response.body().getData().getSpeed_mode() == 1) {  //1是手动
                        UserUtil.setAutoSelectIdc(false);
                    } else {
                        UserUtil.setAutoSelectIdc(true);
                    }
                }
            }

            // On failure, or on an unsuccessful reply, the existing setting is left as it is.
            @Override
            public void onFailure(Call<ApiResponse<UserSettingData>> call, Throwable t) {
            }
        });
    }

    /** 界面回调 */
    public interface LoginCallback {
        /**
         * code = 2 登录成功; code = 1, 失败; code = 3, 弹框提示
         */
        int CODE_ERROR = 1; // 登录失败
        /**
         * Only fetchUserInfo sends this code.
         */
        int CODE_SUCCESS = 2; //登录成功
        int CODE_BOX = 3;
        /**
         * No method in this class reports this code.
         */
        int CODE_OTHER = 4;


        /**
         * msg carries either the server's text or a localized error; on success it is empty.
         */
        void onResult(int code, String msg);
    }
}
