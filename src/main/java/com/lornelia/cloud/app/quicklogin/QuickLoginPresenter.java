/*
 * Drives every quick-login route by sending each request through LoginApi, WechatLoginApi,
 * LoginMode or ApiFactory and turning each reply into calls on the view. Reply handlers are built
 * once in the constructor and then reused. The one-key and QQ/WeChat replies both feed
 * authenticateOneKey, which finishes the login through LoginMode.login2. The WeChat route chains a
 * token request into a user-info request. Each request made through LoginApi or WechatLoginApi is
 * kept in a field so that unbind can cancel it.
 */
package com.lornelia.cloud.app.quicklogin;

import android.text.TextUtils;

import com.lornelia.base.communication.websocket.WebSocketClientWrapper;
import com.lornelia.base.communication.websocket.WebSocketHelper;
import com.lornelia.base.components.AppInfo;
import com.lornelia.cloud.R;
import com.lornelia.cloud.api.callback.AlicomParamsCallback;
import com.lornelia.cloud.api.callback.WechatAccessCodeCallback;
import com.lornelia.cloud.api.callback.WechatUserInfoCallback;
import com.lornelia.cloud.api.callback.OneKeyLoginCallback;
import com.lornelia.cloud.api.callback.OneKeyLoginResultCallback;
import com.lornelia.cloud.api.login.LoginApi;
import com.lornelia.cloud.api.login.WechatLoginApi;
import com.lornelia.cloud.bean.TouristsAccount;
import com.lornelia.cloud.data.io.login.AlicomParamsRes;
import com.lornelia.cloud.data.io.login.OneKeyLoginRes;
import com.lornelia.cloud.data.io.login.WechatAccessCodeRes;
import com.lornelia.cloud.data.io.login.WechatUserInfoRes;
import com.lornelia.cloud.data.io.user.DLUserInfo;
import com.lornelia.cloud.data.io.user.DLUserManager;
import com.lornelia.cloud.mode.ApiFactory;
import com.lornelia.cloud.mode.LoginMode;
import com.lornelia.cloud.util.SpUtil;
import com.lornelia.cloud.wiget.dialog.MessageDialog2;
import com.lornelia.dlbaselib.util.ParamSigner;
import com.lornelia.dlbaselib.util.SignUtil;
import com.lornelia.gamestream.core.computers.IdentityManager;
import com.lornelia.gamestream.core.utils.GSLog;
import com.lornelia.gamestream.core.utils.ToastUtil;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QuickLoginPresenter implements QuickLoginContract.Presenter {
    private QuickLoginContract.View2 view;
    /**
     * Holds the latest call for each route. A new request overwrites the field, so unbind cancels
     * only the most recent call of each kind.
     */
    private Call alicomCall;
    private Call oneKeyCall;
    private Call wechatAccessCall;
    private Call wechatUserCall;
    private Call phoneLoginCall;
    private Call thirdPartyLoginCall;
    /**
     * Number from the last loginWithPhone, read back when the bind-check reply arrives.
     */
    private String phone;
    private LoginApi loginApi;
    private WechatLoginApi wechatApi;
    private AlicomParamsCallback alicomCallback;
    private OneKeyLoginCallback oneKeyCallback;
    private WechatAccessCodeCallback wechatAccessCallback;
    private WechatUserInfoCallback wechatUserCallback;
    private OneKeyLoginResultCallback phoneLoginCallback;
    private OneKeyLoginCallback thirdPartyCallback;

    QuickLoginPresenter(QuickLoginContract.View2 view) {
        this.view = view;
        // The presenter registers with the view when it is constructed, so creating it is all a
        // view needs to do to wire it.
        this.view.setPresenter(this);
        loginApi = new LoginApi();
        wechatApi = new WechatLoginApi();
        alicomCallback = new AlicomParamsCallback() {
            @Override
            public void onSuccess(AlicomParamsRes res) {
                view.onAlicomParamsLoaded(res);
            }

            @Override
            public void onFailure(String message) {
                view.onLoginResult(false, message);
            }
        };
        oneKeyCallback = new OneKeyLoginCallback() {
            @Override
            public void onSuccess(OneKeyLoginRes res) {
                // The reply counts only when it is marked successful and carries both a mobile and
                // a pwd. Those two become the number and token for authenticateOneKey.
                if (res.isSuccess() && res.getData() != null && !TextUtils.isEmpty(res.getData().getMobile())
                        && !TextUtils.isEmpty(res.getData().getPwd())) {
                    authenticateOneKey(res.getData().getMobile(), res.getData().getPwd());
                } else {
                    // Any failed check lands here, including a success flag with missing data, and
                    // the server message is reported as a login failure.
                    view.onLoginResult(false, res.getMsg());
                }
            }

            @Override
            public void onFailure(String message) {
                view.onLoginResult(false, message);
            }
        };
        wechatAccessCallback = new WechatAccessCodeCallback() {
            @Override
            public void onResult(boolean success, WechatAccessCodeRes res, String message) {
                if (success) {
                    // wechatUserCallback is read when the token reply arrives, which is after the
                    // constructor has assigned it. Keeping the call lets unbind cancel this step
                    // too.
                    wechatUserCall = wechatApi.getWechatUserInfo(res.getAccess_token(), res.getOpenid(), wechatUserCallback);
                } else {
                    view.onWechatUserInfo(false, null, message);
                }
            }
        };
        wechatUserCallback = new WechatUserInfoCallback() {
            @Override
            public void onResult(boolean success, WechatUserInfoRes res, String message) {
                view.onWechatUserInfo(success, res, message);
            }
        };
        phoneLoginCallback = new OneKeyLoginResultCallback() {
            @Override
            public void onResult(boolean success, OneKeyLoginRes res, String message) {
                // Skips all view work once the view is gone, including hiding the loading shown by
                // loginWithPhone.
                if (view.isActive()) {
                    view.hideLoading();
                    if (success) {
                        // Code 10001 means the number still has to be bound (the view opens the
                        // bind-phone page), 10000 means it is bound (the view logs in with it);
                        // any other code with success true is still shown as an error.
                        if (res.getCode() == 10001) {
                            // Reports the phone field as it stands when the reply arrives; a later
                            // loginWithPhone call changes it.
                            view.onLoginSuccess(phone);
                        } else if (res.getCode() == 10000) {
                            view.onNeedBindPhone(phone, "", "");
                        } else {
                            view.showErrorSnackbar(message);
                        }
                    } else {
                        view.showErrorSnackbar(message);
                    }
                }
            }
        };
        thirdPartyCallback = new OneKeyLoginCallback() {
            @Override
            public void onSuccess(OneKeyLoginRes res) {
                // Unlike oneKeyCallback, the server code must be 10000 before the data checks run.
                // Any other code, such as 10001, goes to onLoginError with that code and the
                // server message.
                if (res.getCode() == 10000) {
                    if (res.isSuccess() && res.getData() != null && !TextUtils.isEmpty(res.getData().getMobile())
                            && !TextUtils.isEmpty(res.getData().getPwd())) {
                        authenticateOneKey(res.getData().getMobile(), res.getData().getPwd());
                    } else {
                        view.onLoginError(res.getCode(), res.getMsg());
                    }
                } else {
                    view.onLoginError(res.getCode(), res.getMsg());
                }
            }

            @Override
            public void onFailure(String message) {
                // Transport failures are reported with code 1.
                view.onLoginError(1, message);
            }
        };
    }

    @Override
    public void authenticateOneKey(final String mSimNumber, String token) {
        // Completes the login through LoginMode.login2 with the number and token. The result code
        // picks the view call, and codes other than 1, 2 and 3 are ignored.
        LoginMode.login2(AppInfo.getContext(), mSimNumber, token, new LoginMode.LoginCallback() {
            @Override
            public void onResult(int code, String msg) {
                // Nothing is shown if the view has gone by the time login2 answers.
                if (view.isActive()) {
                    if (code == 1) {
                        //登录失败
                        view.onLoginResult(false, msg);
                    } else if (code == 3) {
                        // Code 3 shows the message in a dialog and reports no login result.
                        MessageDialog2.show(view.getContext(), msg);
                    } else if (code == 2) {
                        //登录成功
                        view.onLoginResult(true, msg);
                    }
                }
            }
        });
    }

    @Override
    public void fetchAlicomParams(String mSimNumber) {
        alicomCall = loginApi.getAlicomParams(mSimNumber, alicomCallback);
    }

    @Override
    public void loginTourist() {
        HashMap<String, String> params = new HashMap<>();
        String device_unique = IdentityManager.getDeviceId(AppInfo.getContext());
        params.put("device_unique", device_unique);
        // The signature is computed over params before auth is added, so it covers device_unique
        // only. Entries put in after this line would not be part of the signed string.
        params.put("auth", SignUtil.sign(ParamSigner.join(params)));
        // This call is held in a local, so unbind does not cancel it. Its handlers report through
        // toasts rather than the view.
        Call<TouristsAccount> create_tourists_system = ApiFactory
                .getApi()
                .create_tourists_system(params);
        create_tourists_system.enqueue(new Callback<TouristsAccount>() {
            @Override
            public void onResponse(Call<TouristsAccount> call, Response<TouristsAccount> response) {
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    String account = response.body().getData().getUname();
                    // The account name is stored through SpUtil under tourists_uname and saved as
                    // the current user with only the name set.
                    SpUtil.putString(AppInfo.getContext(), "tourists_uname", account);
                    DLUserInfo userInfo = new DLUserInfo();
                    userInfo.setUserName(account);
                    DLUserManager.saveUserInfo(userInfo);
                    // Disconnecting first makes the socket reconnect under the tourist account.
                    // The URL is built from that name and the flag "1".
                    WebSocketClientWrapper.getInstance().disConnect();
                    WebSocketClientWrapper.getInstance().connect(WebSocketHelper.getWsUrl(userInfo.getUserName(), "1"));
                } else {
                    // The server message is preferred. An unsuccessful reply with an empty body or
                    // empty message falls back to server_err.
                    if (response.body() != null && !TextUtils.isEmpty(response.body().getMsg())) {
                        showToast(response.body().getMsg());
                    } else {
                        showToast(AppInfo.getContext().getResources().getString(R.string.server_err));
                    }
                }
            }

            @Override
            public void onFailure(Call<TouristsAccount> call, Throwable t) {
                // Any transport failure is shown as the net_timeOut text.
                showToast(AppInfo.getContext().getResources().getString(R.string.net_timeOut));
            }
        });
    }

    @Override
    public void loginWechatByCode(String code) {
        // Starts the two-step WeChat route: the code is exchanged for an access token, then the
        // token and openid fetch the user info. Both steps end in onWechatUserInfo.
        wechatAccessCall = wechatApi.getWechatAccessToken(code, wechatAccessCallback);
    }

    @Override
    public void oneKeyLogin(String oauth, String token) {
        oneKeyCall = loginApi.mobileLoginCheck(oauth, token, oneKeyCallback);
    }

    @Override
    public void loginQQOrWechat(String bindReq) {
        GSLog.info("-doQQOrWechatLogin-req-> " + bindReq);
        thirdPartyLoginCall = loginApi.oneKeyLogin(bindReq, thirdPartyCallback);
    }

    @Override
    public void loginWithPhone(final String phone, String code) {
        // Loading is shown before the request and is hidden by phoneLoginCallback, but only if the
        // view is still active by then.
        view.showLoading(view.getContext().getString(R.string.common_loading_msg));
        this.phone = phone;
        phoneLoginCall = loginApi.bindCheck(phone, code, phoneLoginCallback);
    }

    private void showToast(String toast) {
        if(!TextUtils.isEmpty(toast)){
            ToastUtil.getInstance().show(toast);
        }
    }

    @Override
    public com.lornelia.cloud.core.mvp.View2 getView() {
        return view;
    }

    @Override
    public void bind() {

    }

    @Override
    public void unbind() {
        // Each field stays null until its route has been used once; wechatUserCall stays null
        // until a token reply succeeds.
        if (alicomCall != null) {
            alicomCall.cancel();
        }
        if (oneKeyCall != null) {
            oneKeyCall.cancel();
        }
        if (wechatAccessCall != null) {
            wechatAccessCall.cancel();
        }
        if (wechatUserCall != null) {
            wechatUserCall.cancel();
        }
        if (phoneLoginCall != null) {
            phoneLoginCall.cancel();
        }
        if (thirdPartyLoginCall != null) {
            thirdPartyLoginCall.cancel();
        }
    }
}
