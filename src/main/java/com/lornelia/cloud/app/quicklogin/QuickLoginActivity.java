/*
 * Runs the login screen, which is a looping background video with one login page at a time in a
 * single fragment container. One-key login submits a phone number, and then steps through
 * presenter.fetchAlicomParams, onAlicomParamsLoaded, the auth SDK token callback,
 * presenter.oneKeyLogin and finally onLoginResult. QQ and WeChat sign-ins go through the platform
 * SDKs and then presenter.loginWithPhone. onLoginSuccess can then lead to the bind-phone and
 * send-code pages, which finish in onNeedBindPhone and presenter.loginQQOrWechat. Each sub-page is
 * cached in a field and dropped when it is popped. The loading flag, the last-click times and the
 * stored user data are shared across these async callbacks.
 */
package com.lornelia.cloud.app.quicklogin;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindString;
import butterknife.BindView;

import com.alicom.phonenumberauthsdk.gatewayauth.AlicomAuthHelper;
import com.alicom.phonenumberauthsdk.gatewayauth.TokenResultListener;
import com.alicom.phonenumberauthsdk.gatewayauth.model.InitResult;
import com.alicom.phonenumberauthsdk.gatewayauth.model.VendorConfig;
import com.lornelia.base.util.GsonHelper;
import com.lornelia.base.widget.dlsnakbar.DLSnackbar;
import com.lornelia.cloud.App;
import com.lornelia.cloud.R;
import com.lornelia.cloud.activity.WebViewActivity;
import com.lornelia.cloud.app.home.HomePageActivity;
import com.lornelia.cloud.app.quicklogin.bindphonenumber.BindPhoneNumberFragment;
import com.lornelia.cloud.app.quicklogin.onekeylogin.OneKeyLoginFragment;
import com.lornelia.cloud.app.quicklogin.passwordlogin.PasswordLoginFragment;
import com.lornelia.cloud.app.quicklogin.resetpassword.ResetPasswordFragment;
import com.lornelia.cloud.app.quicklogin.sendtheverificationcode.SendTheVerificationCodeFragment;
import com.lornelia.cloud.app.quicklogin.verificationcodelogin.VerificationCodeLoginFragment;
import com.lornelia.cloud.core.base.BaseAcitivity;
import com.lornelia.cloud.core.common.AppUtils;
import com.lornelia.cloud.data.io.login.AlicomParamsRes;
import com.lornelia.cloud.data.io.login.QQOrWechatLoginReq;
import com.lornelia.cloud.data.io.login.QQUserInfoRes;
import com.lornelia.cloud.data.io.login.WechatUserInfoRes;
import com.lornelia.cloud.util.SpUtil;
import com.lornelia.cloud.util.UserUtil;
import com.lornelia.cloud.wiget.dialog.MessageDialog2;
import com.lornelia.cloud.wiget.view.CustomVideoView;
import com.lornelia.cloud.wiget.view.QuickLoginView;
import com.lornelia.cloud.wxapi.WechatApi;
import com.lornelia.gamestream.core.utils.GSLog;
import com.google.gson.JsonSyntaxException;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the view for the presenter, the listener for the QuickLoginView buttons and the WeChat
 * login listener. That is why there are two onLoginResult overloads: the two-argument one ends a
 * presenter login, and the three-argument one carries the WeChat SDK result.
 */
public class QuickLoginActivity extends BaseAcitivity implements QuickLoginContract.View2,QuickLoginView.OnQuickLoginListener, WechatApi.WechatLoginListener {

    /**
     * These values go into the launch extra read by showDefaultLogin. Value 1 opens the code login
     * page, and every other value opens the password page.
     */
    public static final int LOGIN_TYPE_CODE = 1;
    public static final int LOGIN_TYPE_PASSWORD = 2;
    private static final String EXTRA_QUICK_LOGIN_KEY = "QUICK_LOGIN_KEY";

    /**
     * Each code is passed to String.format with a failure string resource, so the message shows
     * which step failed. For example, an empty accessCode gives the one-key failure text formatted
     * with 1001.
     */
    private static final int ERROR_ACCESS_CODE_EMPTY  = 1001;
    private static final int ERROR_TOKEN_PARSE        = 1002;
    private static final int ERROR_TOKEN_FAILED       = 1003;
    private static final int ERROR_AUTH_CONFIG        = 1004;
    private static final int ERROR_AUTH_PARAMS        = 1005;
    private static final int ERROR_LOGIN_FAILED       = 1006;
    private static final int ERROR_QQ_USER_NULL       = 1007;
    private static final int ERROR_QQ_USER_EMPTY      = 1008;
    private static final int ERROR_QQ_PARSE           = 1009;
    private static final int ERROR_QQ_OPENID_NULL     = 1010;
    private static final int ERROR_QQ_OPENID_EMPTY    = 1011;
    private static final int ERROR_QQ_CANCEL          = 1012;

    /**
     * Clicks on QQ or WeChat that come less than 2000 ms after the last accepted click only show
     * the tip again and do not start a new SDK login.
     */
    private static final int TIP_INTERVAL_MS = 2000;

    @BindView(R.id.quick_login_loading)
    FrameLayout mLoadingView;

    @BindString(R.string.one_key_login_failed)
    String mStrFaildOneKeyLogin;
    @BindString(R.string.qq_login_failed)
    String mStrQQLoginFailed;
    @BindView(R.id.custom_video_view)
    CustomVideoView mVideoView;//视频播放页面

    /**
     * Not set in initData. The QuickLoginPresenter created at the end of initData hands itself
     * back through setPresenter when it binds.
     */
    private QuickLoginContract.Presenter                    presenter;
    private AlicomAuthHelper                                authHelper;
    private TokenResultListener                             tokenListener;
    private IUiListener                                     qqListener;
    /**
     * Each page is created once and reused while this field is non-null, so its listener is
     * attached only at creation. Fields cleared on back navigation make the next show build a
     * fresh page with the current userName.
     */
    private VerificationCodeLoginFragment                   codeLoginFragment;
    private VerificationCodeLoginFragment                   codeForgotFragment;
    private SendTheVerificationCodeFragment                 sendCodeFragment;
    private ResetPasswordFragment                           resetPasswordFragment;
    private PasswordLoginFragment                           passwordLoginFragment;
    private OneKeyLoginFragment                             oneKeyLoginFragment;
    private BindPhoneNumberFragment bindPhoneFragment;

    /**
     * Starts as the name saved under "UserInputName". The one-key page overwrites it when a number
     * is submitted, and onTokenSuccess then sends it to presenter.oneKeyLogin.
     */
    private String         userName      = "";
    /**
     * Holds the argument of the last onLoginSuccess call. The send-code page later passes it as
     * the first argument of onNeedBindPhone.
     */
    private String         pendingPhone  = "";
    /**
     * While true, onBackPressed ignores presses so the user cannot leave a page in the middle of a
     * request.
     */
    private boolean        loading       = false;
    DLSnackbar snackbar;
    private WechatUserInfoRes wechatUserInfo;
    private QQUserInfoRes qqUserInfo;
    /**
     * Both click times start at 0, so the first QQ or WeChat click is always accepted: the current
     * time minus 0 is far above 2000.
     */
    long lastWechatClickTime;
    long lastQqClickTime;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_quick_login;
    }

    @Override
    protected View getLoadingTarget() {
        return null;
    }

    /**
     * One-key login is only attempted when AppUtils reports READ_PHONE_STATE as held and the
     * auth SDK says 4G auth is possible. In every other case the code or password login page from
     * the launch extra is shown instead.
     */
    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        // The video starts before any login page is chosen, so it plays behind whichever page is
        // shown.
        initVideo();
        initQQListener();
        userName = (String) SpUtil.get(this,"UserInputName", "");
        if (AppUtils.hasPermissions("android.permission.READ_PHONE_STATE")) {
            initTokenListener();
            // authHelper exists only in this branch. Later calls to it, in onAlicomParamsLoaded
            // and onDestroy, rely on that, and onDestroy checks it for null.
            authHelper = AlicomAuthHelper.getInstance(this, tokenListener);
            authHelper.setDebugMode(false);
            InitResult result = authHelper.init();
            if(result != null && result.isCan4GAuth()) {
                String phoneNumber = "";
                // A name the user typed before takes priority over the SIM number. If both are
                // empty, the one-key page opens with "".
                if(!TextUtils.isEmpty(userName)) {
                    phoneNumber = userName;
                } else {
                    if(!TextUtils.isEmpty(result.getSimPhoneNumber())) {
                        phoneNumber = result.getSimPhoneNumber();
                    }
                }
                showOneKeyLogin(phoneNumber);
            } else {
                showDefaultLogin();
            }
        } else {
            showDefaultLogin();
        }
        // The presenter is created after the first page is added. Page callbacks that use
        // presenter can only fire later, on user input.
        new QuickLoginPresenter( this).bind();
    }
    //展示一键登录页面
    private void showOneKeyLogin(String phoneNumber) {
        // Only the first call uses phoneNumber. A cached page keeps the number it was created
        // with.
        if(oneKeyLoginFragment == null) {
            oneKeyLoginFragment = OneKeyLoginFragment.newInstance(phoneNumber);
            oneKeyLoginFragment.setPhoneNumberListener(new OneKeyLoginFragment.OnPhoneNumberListener() {
                @Override
                public void onPhoneNumberSubmitted(String phoneNumber) {
                    userName = phoneNumber;
                    hideKeyboard();
                    // Starts the one-key chain. The reply comes to onAlicomParamsLoaded, and
                    // showLoading blocks the back key until hideLoading runs.
                    presenter.fetchAlicomParams(phoneNumber);
                    showLoading("");
                }
            });
        }
        addFragment(R.id.frame_container, oneKeyLoginFragment, null);
    }
    //无法一键登录时，按启动参数展示验证码登录或密码登录页面
    private void showDefaultLogin() {
        // Without the extra the default is LOGIN_TYPE_CODE. For example, start(ctx,
        // LOGIN_TYPE_PASSWORD) gives 2 here and opens the password page.
        int extra_key = getIntent().getIntExtra(EXTRA_QUICK_LOGIN_KEY, LOGIN_TYPE_CODE);
        if(extra_key == LOGIN_TYPE_CODE) {
            showCodeLogin(true);
        } else {
            showPasswordLogin();
        }
    }
    //展示密码登录页面
    private void showPasswordLogin() {
        // The forgot-password link opens the code page in its non-login mode, which leads on to
        // password reset.
        if (passwordLoginFragment == null) {
            passwordLoginFragment = PasswordLoginFragment.newInstance(userName);
            passwordLoginFragment.setOnForgetPasswordListener(new PasswordLoginFragment.OnForgetPasswordListener() {
                @Override
                public void onForgetPassword() {
                    showCodeLogin(false);
                }
            });
        }
        addFragment(R.id.frame_container, passwordLoginFragment, null);
    }
    //初始化 阿里云监听 对接阿里云sdk
    private void initTokenListener() {
        // The auth SDK reports the token request from onAlicomParamsLoaded here. Every failure
        // path goes through showLoginError, which clears loading and falls back to code login.
        tokenListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String response) {
                String accessCode = "";
                try {
                    JSONObject jsonData = new JSONObject(response);
                    // getString throws JSONException when the key is missing, so a missing
                    // accessCode is reported as a parse failure (1002), not as an empty one
                    // (1001).
                    accessCode          = jsonData.getString("accessCode");
                    if(!TextUtils.isEmpty(accessCode)) {
                        presenter.oneKeyLogin( userName,accessCode);
                    } else {
                        showLoginError(String.format(mStrFaildOneKeyLogin, ERROR_ACCESS_CODE_EMPTY));
                    }
                } catch (JSONException e){
                    showLoginError(String.format(mStrFaildOneKeyLogin, ERROR_TOKEN_PARSE));
                }
            }

            @Override
            public void onTokenFailed(String response) {
                showLoginError(String.format(mStrFaildOneKeyLogin, ERROR_TOKEN_FAILED));
            }
        };
    }
    //QQ 登录回调：解析QQ 用户信息
    private void initQQListener() {
        // Receives both the QQ login SDK callback and the result forwarded from onActivityResult.
        // Every outcome ends in onQQUserInfo, with a parsed user only on success.
        qqListener = new IUiListener() {
            @Override
            public void onComplete(Object value) {
                if(value == null) {
                    onQQUserInfo(false, (QQUserInfoRes)null, String.format(mStrQQLoginFailed, ERROR_QQ_USER_NULL));
                } else {
                    // The QQ SDK is expected to hand back a JSONObject here. Any other non-null
                    // type would fail this cast.
                    JSONObject          jsonData = (JSONObject)value;
                    if(jsonData.length() == 0) {
                        onQQUserInfo(false, (QQUserInfoRes)null, String.format(mStrQQLoginFailed, ERROR_QQ_USER_EMPTY));
                    } else {
                        try {
                            // Gson parses the text form of the JSON. A syntax error and a null
                            // result both report 1009.
                            QQUserInfoRes userInfo = GsonHelper.getGson().fromJson(value.toString(), QQUserInfoRes.class);
                            if(userInfo != null) {
                                onQQUserInfo(true, userInfo, "");
                            } else {
                                onQQUserInfo(false, (QQUserInfoRes)null, String.format(mStrQQLoginFailed, ERROR_QQ_PARSE));
                            }

                        } catch (JsonSyntaxException e) {
                            onQQUserInfo(false, (QQUserInfoRes)null, String.format(mStrQQLoginFailed, ERROR_QQ_PARSE));
                        }
                    }
                }
            }

            @Override
            public void onError(UiError uiError) {
                String errorMsg = "";
                if(!TextUtils.isEmpty(uiError.errorDetail)) {
                    errorMsg = uiError.errorDetail;
                }

                onQQUserInfo(false, (QQUserInfoRes)null, String.format(mStrQQLoginFailed, ERROR_QQ_PARSE) + " " + errorMsg);
            }

            @Override
            public void onCancel() {
                onQQUserInfo(false, (QQUserInfoRes)null, getContext().getString(R.string.qq_login_cancel));
            }
        };
    }

    //重置密码页面。
    private void showResetPassword(String userName) {
        // The user name passed in is used only when the page is first built. Reusing a cached page
        // keeps its old name.
        if(resetPasswordFragment == null) {
            GSLog.info("--doResetPassword---> " + userName);
            resetPasswordFragment = ResetPasswordFragment.newInstance(userName);
            resetPasswordFragment.setOnBackListener(new ResetPasswordFragment.OnBackListener() {
                @Override
                public void onBack() {
                    // Pops one back-stack entry and then drops the field, so the next reset starts
                    // with a new page.
                    popBackStack(null);
                    if (resetPasswordFragment != null) {
                        resetPasswordFragment.onDestroy();
                        resetPasswordFragment = null;
                    }
                }
            });
        }
        replaceFragment(R.id.frame_container, resetPasswordFragment, null);
    }
    //展示验证码登录页面   isLogin 是否 点击验证码登录 进入
    private void showCodeLogin(boolean isLogin) {
        // The login-mode page and the forgot-password page are separate cached instances. Only the
        // forgot-password page is dropped on back, and the login-mode one stays for reuse.
        if(isLogin) {
            if(codeLoginFragment == null) {
                codeLoginFragment = VerificationCodeLoginFragment.newInstance(true, userName);
                codeLoginFragment.setNavigationListener(new VerificationCodeLoginFragment.LoginNavigationListener() {
                    @Override
                    public void goNext(String userName, boolean isLogin) {
                        if(isLogin) {
                            hideKeyboard();
                            showSendCode(userName, true, "");
                        }
                    }

                    @Override
                    public void onBack() {
                    }
                });
            }
            addFragment(R.id.frame_container, codeLoginFragment, null);
        } else {
            // Login mode goes forward only when goNext reports isLogin true, and forgot mode only
            // when it reports false. A mismatched callback does nothing.
            if(codeForgotFragment == null) {
                codeForgotFragment = VerificationCodeLoginFragment.newInstance(false, userName);
                codeForgotFragment.setNavigationListener(new VerificationCodeLoginFragment.LoginNavigationListener() {
                    @Override
                    public void goNext(String userName, boolean isLogin) {
                        if(!isLogin) {
                            showResetPassword(userName);
                        }
                    }

                    @Override
                    public void onBack() {
                        // Both the forgot page's own back callback and onBackPressed clear
                        // codeForgotFragment after popping, so whichever runs leaves the next
                        // visit a fresh page.
                        popBackStack(null);
                        if (codeForgotFragment != null) {
                            codeForgotFragment.onDestroy();
                            codeForgotFragment = null;
                        }
                    }
                });
            }
            replaceFragment(R.id.frame_container, codeForgotFragment, null);
        }
    }

    private void popBackStack(String fragmentName) {
        // A null name with flags 0 pops only the top back-stack entry, not the whole stack.
        getSupportFragmentManager().popBackStack(fragmentName, 0);
    }

    private void showSendCode(String userName, boolean isLogin, String openId) {
        if (sendCodeFragment == null) {
            // Created with the first userName, isLogin and openId only. Later calls reuse the
            // cached page until it is dismissed.
            sendCodeFragment = SendTheVerificationCodeFragment.newInstance( userName, isLogin, openId);
            sendCodeFragment.setCallback(new SendTheVerificationCodeFragment.Callback2() {
                @Override
                public void onDismissed(boolean accountNeedBind) {
                    popBackStack(null);
                    if (sendCodeFragment != null) {
                        sendCodeFragment.onDestroy();
                        sendCodeFragment = null;
                    }
                }

                @Override
                public void onCodeSubmitted(String phoneNumber, String code) {
                    // userName here is this method's parameter, the number the page was built
                    // with, not the activity field. The code typed by the user becomes the
                    // verification code in the request.
                    onNeedBindPhone( pendingPhone,userName,  code);
                }
            });
        }
        replaceFragment(R.id.frame_container, sendCodeFragment, null);
    }

    // 重新播放背景视频
    @Override
    protected void onRestart() {
        // onStop stops playback, so the video source is set again and restarted when the page
        // comes back.
        initVideo();
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mVideoView.stopPlayback();
    }

    /**
     * Neither overload calls super, so nothing is written to the outgoing bundle for this
     * activity, including state super would normally add.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
    }

    /**
     * Callers choose the first page without one-key login through extra_key, as LOGIN_TYPE_CODE or
     * LOGIN_TYPE_PASSWORD.
     */
    public static void start(Context context, int extra_key) {
        Intent starter = new Intent(context, QuickLoginActivity.class);
        starter.putExtra(EXTRA_QUICK_LOGIN_KEY, extra_key);
        context.startActivity(starter);
    }

    public void onPageChanged(int i) {

    }

    /** 初始化 视频 播放 Uri */
    private void initVideo() {
        // The android.resource scheme with the package name and raw resource id points the player
        // at the video bundled in the app.
        String path = "android.resource://" + getPackageName() + "/" + R.raw.quick_login;
        mVideoView.setVideoURI(Uri.parse(path));
        mVideoView.start();
        // Restarting on completion makes the video loop for as long as the page is visible.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mVideoView.start();
            }
        });
    }

    @Override
    public void onAlicomParamsLoaded(AlicomParamsRes res) {
        // Auth fails with 1005 when the response reports failure, and with 1004 when it succeeds
        // without code 10000 or without data.
        if(res.isSuccess()) {
            // Builds a one-element vendor list from the fetched key and access values. authHelper
            // answers asynchronously through tokenListener.
            if (res.getCode() == 10000 && res.getData() != null) {
                List<VendorConfig> configs = new ArrayList<>();
                VendorConfig vendorConfig = new VendorConfig();
                vendorConfig.setKeyParam(res.getData().getKeyParam());
                vendorConfig.setVendorAccessId(res.getData().getVendorAccessId());
                vendorConfig.setVendorAccessSecret(res.getData().getVendorAccessSecret());
                vendorConfig.setVendorKey(res.getData().getVendorKey());
                configs.add(vendorConfig);
                // authHelper is non-null here because fetchAlicomParams is only called from the
                // one-key page, which initData shows only after creating the helper.
                authHelper.getAuthToken(configs);
            } else {
                showLoginError(String.format(mStrFaildOneKeyLogin, ERROR_AUTH_CONFIG));
            }
        } else {
            showLoginError(String.format(mStrFaildOneKeyLogin, ERROR_AUTH_PARAMS));
        }
    }

    /**
     * Every one-key failure ends here. It shows the message, switches to the code login page so
     * the user can still sign in, and clears the loading state.
     */
    private void showLoginError(String msg) {
        showSnackbar(msg, 2, -1);
        showCodeLogin(true);
        hideLoading();
    }

    @Override
    public void onLoginResult(boolean success, String errorMsg) {
        if(success) {
            hideKeyboard();
            // CLEAR_TOP with finish() keeps this activity off the stack, so back from home does
            // not return to login.
            startActivity(new Intent(getContext(), HomePageActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .putExtra("com.lornelia.cloud.activity.KEY_FROM_LOGIN_PAGE", true));
            finish();
        } else {
            showLoginError(String.format(mStrFaildOneKeyLogin, ERROR_LOGIN_FAILED));
        }
    }

    @Override
    public void onLoginError(int result, String msg) {
        hideLoading();
        // Only result 10006 opens the bind-phone dialog with the server message. Every other code
        // shows the message as a snackbar.
        if (result == 10006) {
            showBindPhoneDialog(msg);
        } else {
            showSnackbar(msg, 2, -1);
        }
    }

    private void showBindPhoneDialog(String msg) {
        MessageDialog2 dialog = new MessageDialog2(this);
        dialog.setTitle(getString(R.string.bind_phone_number_title));
        dialog.setMessage(msg);
        dialog.show();

    }

    @Override
    public void showSnackbar(String message, int style, int duration) {
        // The snackbar is anchored on the decor view, so it shows over whichever fragment is
        // current.
        DLSnackbar.make(getWindow().getDecorView(), message, duration).setPreDefinedStyle(style).show();
    }

    @Override
    public void onQQUserInfo(boolean success, QQUserInfoRes data, String errorMsg) {
        if(success) {
            // The token is stored on the shared Tencent API before login so that onNeedBindPhone
            // can read it later through App.tencentApi.getQQToken().
            saveQQToken(data);
            qqUserInfo = data;
            // QQ uses platform "3" and the openid. onNeedBindPhone checks for this "3" to pick its
            // QQ branch.
            presenter.loginWithPhone("3", data.getOpenid());
        } else {
            showSnackbar(errorMsg, 2, -1);
        }

    }


    @Override
    public void onWechatUserInfo(boolean success, WechatUserInfoRes data, String errorMsg) {
        GSLog.info("--onGetWechatUserInfo---> " + success + " data = " + GsonHelper.getGson().toJson(data) + " errorMsg " + errorMsg);
        if(success) {
            wechatUserInfo = data;
            // WeChat uses platform "4" and the unionid. wechatUserInfo is kept for the request
            // built in onNeedBindPhone.
            presenter.loginWithPhone("4", data.getUnionid());
        } else {
            showSnackbar(errorMsg, 2, -1);
        }
    }


    @Override
    public void onNeedBindPhone(String phone, String platform, String response) {
        // Clears the "starting QQ/WeChat" tip before the loading overlay, so it does not linger
        // over the final request.
        dismissTip();
        showLoading("");
        // The first argument selects the platform: "3" builds a QQ request, and any other value
        // builds a WeChat one. The second goes into mobile, and the third becomes the verification
        // code.
        if("3".equals(phone)) {
            QQOrWechatLoginReq reqData = new QQOrWechatLoginReq();
            reqData.setMobile(platform);
            reqData.setOpenid(qqUserInfo.getOpenid());
            reqData.setPlatform(phone);
            reqData.setYzm_code(response);
            // For QQ, the profile is fetched again with the stored token before sending. The
            // request is only sent once the profile comes back as a non-empty JSON object.
            UserInfo info = new UserInfo(this, App.tencentApi.getQQToken());
            info.getUserInfo(new IUiListener() {
                @Override
                public void onComplete(Object value) {
                    if(value == null) {
                        hideLoading();
                        showSnackbar(String.format(mStrQQLoginFailed, ERROR_QQ_OPENID_NULL), 2, -1);
                    } else {
                        JSONObject obj = (JSONObject)value;
                       // An empty profile stops the flow with 1011 and clears the loading overlay
                       // so the user can act again.
                       if(obj.length() == 0) {
                           hideLoading();
                           showSnackbar(String.format(mStrQQLoginFailed, ERROR_QQ_OPENID_EMPTY), 2, -1);
                       } else {
                           reqData.setUserInfo(obj.toString());
                           presenter.loginQQOrWechat(GsonHelper.getGson().toJson(reqData));
                       }

                    }
                }

                @Override
                public void onError(UiError uiError) {
                    String errorMsg = "";
                    if(!TextUtils.isEmpty(uiError.errorDetail)) {
                        errorMsg = uiError.errorDetail;
                    }
                    showSnackbar(String.format(mStrQQLoginFailed, ERROR_QQ_PARSE) + " " + errorMsg, 2, -1);
                    hideLoading();
                }

                @Override
                public void onCancel() {
                    showSnackbar(String.format(mStrQQLoginFailed, ERROR_QQ_CANCEL), 2, -1);
                    hideLoading();
                }
            });
        } else {
            // The WeChat branch needs no extra SDK call. It sends the stored user info as JSON
            // together with the unionid, mobile and code.
            QQOrWechatLoginReq reqData = new QQOrWechatLoginReq();
            reqData.setMobile(platform);
            reqData.setOpenid(wechatUserInfo.getUnionid());
            reqData.setPlatform(phone);
            reqData.setUserInfo(GsonHelper.getGson().toJson(wechatUserInfo));
            reqData.setYzm_code(response);
            presenter.loginQQOrWechat(GsonHelper.getGson().toJson(reqData));
        }
    }

    @Override
    public void onLoginSuccess(String phone) {
        // Stores the argument as pendingPhone, which the send-code page later passes back as
        // onNeedBindPhone's first argument, and opens the bind-phone page with it.
        pendingPhone = phone;
        showBindPhone(phone);
    }

    @Override
    public void showErrorSnackbar(String errorMsg) {
        showSnackbar(errorMsg, 2, 0);
    }
    /**
     * The bound number is sent to the send-code page in non-login mode, with the platform value
     * passed as its openId argument.
     */
    private void showBindPhone(String platform) {
        if(bindPhoneFragment == null) {
            bindPhoneFragment = BindPhoneNumberFragment.newInstance(platform);
            bindPhoneFragment.setListener(new BindPhoneNumberFragment.Listener() {
                @Override
                public void onBack() {
                    popBackStack(null);
                    if (bindPhoneFragment != null) {
                        bindPhoneFragment.onDestroy();
                        bindPhoneFragment = null;
                    }
                }

                @Override
                public void onPhoneBound(String phone) {
                    showSendCode(phone, false, platform);
                }
            });
        }
        replaceFragment(R.id.frame_container, bindPhoneFragment, null);
    }

    @Override
    public boolean isActive() {
        // Stays true until onDestroy runs, so async work finishing after the page is gone can
        // check it and stop.
        return !destroyed;
    }
    //页面是否已销毁
    private boolean destroyed = false;
    @Override
    public void setPresenter(QuickLoginContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed entirely while a request is loading.
        if (loading) return;
        FragmentManager srpportFManag = getSupportFragmentManager();
        int backStackCount = srpportFManag.getBackStackEntryCount();
        GSLog.info("-backStackEntryCount--> "+backStackCount);
        // With nothing on the back stack, back leaves the activity and finish() plays the closing
        // animation.
        if (backStackCount < 1) {
            super.onBackPressed();
            System.gc();
        }else {
            // Only the first fragment in the manager's list decides which cached field to clear. A
            // null or empty list gives null, and then only the pop happens.
            Fragment fragment = srpportFManag.getFragments()==null||srpportFManag.getFragments().isEmpty()?null:(Fragment) srpportFManag.getFragments().get(0);
            SendTheVerificationCodeFragment sendFragment = fragment instanceof SendTheVerificationCodeFragment ? (SendTheVerificationCodeFragment) fragment : null;
            VerificationCodeLoginFragment codeFragment = fragment instanceof VerificationCodeLoginFragment ?(VerificationCodeLoginFragment)fragment:null;
            ResetPasswordFragment resetFragment = fragment instanceof ResetPasswordFragment ? (ResetPasswordFragment)fragment : null;
            BindPhoneNumberFragment bindFragment = fragment instanceof BindPhoneNumberFragment ? (BindPhoneNumberFragment) fragment : null;
            // The pop happens before the checks below. Each check then drops at most one cached
            // page and returns.
            popBackStack(null);

            // For example, pressing back on the send-code page pops it, sends sendFragment down
            // this branch, and nulls sendCodeFragment so a later visit gets a new page.
            if (sendFragment != null && sendCodeFragment!=null){
                sendCodeFragment.onDestroy();
                sendCodeFragment = null;
                return;
            }
            if (codeFragment != null && codeForgotFragment!=null){
                codeForgotFragment.onDestroy();
                codeForgotFragment = null;
                return;
            }
            if (resetFragment != null && resetPasswordFragment!=null){
                resetPasswordFragment.onDestroy();
                resetPasswordFragment = null;
                return;
            }
            if (bindFragment != null && bindPhoneFragment!=null){
                bindPhoneFragment.onDestroy();
                bindPhoneFragment = null;
                return;
            }

        }
    }

    // QQ 登录结果交给 QQ SDK 处理
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only these two request codes are passed to the Tencent SDK with qqListener. Other
        // results go to super alone.
        if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The enter animation is set before super.onCreate so that it applies to this activity's
        // opening transition.
        overridePendingTransition(R.anim.anim_vertical_enter,R.anim.anim_vertical_pop_exit);
        super.onCreate(savedInstanceState);

    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation is set after super.finish(), so every way of closing, including after
        // login, plays the vertical exit.
        overridePendingTransition(R.anim.anim_vertical_pop_enter,R.anim.anim_vertical_exit);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set after super.onDestroy(). isActive reads it to stop countdowns that outlive the
        // page.
        destroyed = true;
        // presenter is assumed set here. It comes from the bind call at the end of initData.
        presenter.unbind();
        if (authHelper != null) {
            authHelper.onDestroy();
            tokenListener = null;
        }
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
        // Clears this activity as the WeChat login listener set in onWechatLogin, so later WeChat
        // results do not reach a destroyed page.
        WechatApi.getInstance().setLoginListener((WechatApi.WechatLoginListener) null);
    }

    // 显示加载中
    @Override
    public void showLoading(String msg) {
        // Changes visibility directly, so it must run on the UI thread.
        mLoadingView.setVisibility(View.VISIBLE);
        loading = true;
    }

    @Override
    public void hideLoading() {
        loading = false;
        // The flag clears at once, but the view is hidden through post, which queues the change on
        // the UI thread's message queue.
        mLoadingView.post(new Runnable() {
            @Override
            public void run() {
                mLoadingView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onJustLookingAround() {
        enterAsVisitor();
    }

    @Override
    public void onVerificationCodeLogin() {
        showCodeLogin(true);
    }

    @Override
    public void onPasswordLogin() {
        showPasswordLogin();
    }

    @Override
    public void onWechatLogin() {//这个变量记录微信登录点击时间
        // Both branches show the tip. Only an accepted click updates the time and opens WeChat.
        // For example, clicks at 0 ms and 1500 ms start one login, and a third at 2500 ms starts
        // another.
        if (System.currentTimeMillis() - lastWechatClickTime < TIP_INTERVAL_MS) {
            showTip(getString(R.string.start_wechat_tip));
        } else {
            showTip(getString(R.string.start_wechat_tip));
            lastWechatClickTime = System.currentTimeMillis();
            // When App.wxApi is null, an accepted click only shows the tip.
            if (App.wxApi != null) {
                if (!App.wxApi.isWXAppInstalled()) {
                    showSnackbar(getString(R.string.install_wechat_login), 2, -1);
                } else {
                    WechatApi.getInstance().setLoginListener(this);
                    WechatApi.getInstance().login();
                }
            }
        }
    }
    //底部弹窗
    private void showTip(String msg) {
        // The last tip is kept in snackbar so that dismissTip can close it before the final login
        // request.
        snackbar = DLSnackbar.make(getWindow().getDecorView(), msg, -1).setPreDefinedStyle(0);
        snackbar.show();
    }
    //底部弹窗消失
    private void dismissTip() {
        // Nothing happens unless a tip has been shown and is still on screen.
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
    }

    @Override
    public void onQqLogin() {
        // Same 2000 ms gate as WeChat, using its own timestamp. The QQ listener built in
        // initQQListener gets the result.
        if(System.currentTimeMillis() - lastQqClickTime < TIP_INTERVAL_MS) {
            showTip(getString(R.string.start_qq_tip));
        } else {
            showTip(getString(R.string.start_qq_tip));
            lastQqClickTime = System.currentTimeMillis();
            if(App.tencentApi != null) {
                if(!App.tencentApi.isQQInstalled(App.getAppContext())) {
                    showSnackbar(getString(R.string.tip_install_qq_login), 2, -1);
                } else {
                    App.tencentApi.checkSessionValid("YOUR_QQ_APP_ID");
                    App.tencentApi.login(this, "all", qqListener);
                }
            }
        }
    }

    @Override
    public void onLoginResult(boolean success, String response, String errorMsg) {
        GSLog.info("---onQuickLogin---> " + success + " data = " + response + " errorMsg = " + errorMsg);
        if(success) {
            // WeChat success hands the SDK response to the presenter to exchange. Its user info
            // returns later through onWechatUserInfo.
            presenter.loginWechatByCode(response);
        } else {
            showSnackbar(errorMsg, 2, -1);
        }
    }

    private void saveQQToken(QQUserInfoRes data) {
        if (App.tencentApi!=null) {
            String accessToken = data.getAccess_token();
            String expiresIn = data.getExpires_in();
            String openId = data.getOpenid();
            // The session is stored only when token, expiry and openid are all non-empty.
            // Otherwise the API keeps whatever it already held.
            if (!TextUtils.isEmpty(accessToken)&&!TextUtils.isEmpty(expiresIn)
                    &&!TextUtils.isEmpty(openId)) {
                App.tencentApi.setAccessToken(accessToken, expiresIn);
                App.tencentApi.setOpenId(openId);
            }
        }
    }

    @Override
    public void onPrivacyStatementClick() {
        openPrivacyPolicy();
    }

    @Override
    public void onTermsOfServiceClick() {
        openServiceTerms();
    }

    protected void enterAsVisitor() {
        startActivity(new Intent(this, HomePageActivity.class)
                .putExtra("com.lornelia.cloud.activity.KEY_FROM_LOGIN_PAGE", true));
        UserUtil.setUserType("visitor");
        MobclickAgent.onEvent(this, "DL_04");
        // The visitor login call runs only if UserUtil reports "visitor" after the set above.
        if (UserUtil.getUserType().equals("visitor")) {
            presenter.loginTourist();
        }
        finish();
    }

    protected void openPrivacyPolicy() {
        // Both legal pages are HTML files bundled in the app's assets and opened in
        // WebViewActivity.
        WebViewActivity.openPageChecked(this, null, "file:///android_asset/privacyPolicy.htm");
    }

    protected void openServiceTerms() {
        WebViewActivity.openPageChecked(this, null, "file:///android_asset/serviceClause.htm");
    }
}
