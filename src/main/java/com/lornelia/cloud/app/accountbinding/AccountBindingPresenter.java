/*
 * Runs the account-binding requests for the screen and turns their replies into View2 calls. Each
 * request method stores what its callback will need (credentials, retry flag, platform code),
 * starts the call and keeps the returned Call so that unbind can cancel it. Callbacks are created
 * once in the constructor and reused. WeChat linking chains two calls: it exchanges the access
 * code for a token and openid, then fetches the profile. Requests that open a prompt with
 * showMessage("") close it with dismissPrompt in their callbacks.
 */
package com.lornelia.cloud.app.accountbinding;

import android.text.TextUtils;
import android.view.View;

import com.lornelia.base.components.AppInfo;
import com.lornelia.cloud.api.accountbinding.AccountBindingApi;
import com.lornelia.cloud.api.callback.BindAccountCallback;
import com.lornelia.cloud.api.callback.UserInfoCallback;
import com.lornelia.cloud.api.callback.WechatAccessCodeCallback;
import com.lornelia.cloud.api.callback.WechatUserInfoCallback;
import com.lornelia.cloud.api.login.WechatLoginApi;
import com.lornelia.cloud.data.io.accountbinding.AccountBindingRes;
import com.lornelia.cloud.data.io.accountbinding.UserInfoRes;
import com.lornelia.cloud.data.io.login.WechatAccessCodeRes;
import com.lornelia.cloud.data.io.login.WechatUserInfoRes;
import com.lornelia.gamestream.core.utils.OnNoDoubleClickListener;

import retrofit2.Call;

public class AccountBindingPresenter implements AccountBindingContract.Presenter {
    private AccountBindingApi accountBindingApi = new AccountBindingApi();
    private WechatLoginApi wechatLoginApi = new WechatLoginApi();
    private AccountBindingContract.View2 view;

    private Call userInfoCall;
    private String phone, password, token;
    private Call wechatAccessCall;
    private Call wechatUserInfoCall;
    private UserInfoCallback userInfoCallback;
    private WechatAccessCodeCallback wechatAccessCallback;
    private WechatUserInfoCallback wechatUserInfoCallback;
    private BindAccountCallback bindCallback;
    private BindAccountCallback unbindCallback;
    private Call bindCall;
    private Call unbindCall;
    /**
     * Holds the platform code of the most recent bindAccount or unbindAccount; both callbacks read
     * it when the reply arrives, so each result is reported for the last platform requested.
     */
    private String platform;
    /**
     * A copy of wantErrMsg from the last loadUserInfo; the retry button reuses it, so a retried
     * load behaves like the first one.
     */
    private boolean retryOnError;


    AccountBindingPresenter(AccountBindingContract.View2 view) {
        this.view = view;
        // Registers itself with the view at once, so the view has a presenter as soon as this
        // constructor returns.
        this.view.setPresenter(AccountBindingPresenter.this);
        userInfoCallback = new UserInfoCallback() {
            @Override
            public void onUserInfoResult(boolean isSuccess, UserInfoRes userInfoRes, String message) {
                // Failure covers a failed call, a reply flagged unsuccessful, or a reply with no
                // data; the || stops at the first true test, so userInfoRes is examined only once
                // isSuccess is true.
                if (!isSuccess || !userInfoRes.isSuccess() || userInfoRes.getData() == null) {
                    if (retryOnError) {//显示提示框
                        // With retry on, the failure appears as a prompt whose button repeats the
                        // load with the stored phone, password and token, and onUserInfo is not
                        // called. With retry off, the view gets onUserInfo(false, null, message).
                        AccountBindingPresenter.this.view.showPrompt(AppInfo.getContext().getString(com.lornelia.cloud.R.string.server_err),
                                new OnNoDoubleClickListener() {
                                    @Override
                                    protected void onNoDoubleClick(View v) {
                                        loadUserInfo(phone, password, AccountBindingPresenter.this.token, retryOnError);
                                    }
                                });
                    } else {
                        AccountBindingPresenter.this.view.onUserInfo(false, null, message);
                    }
                } else {
                    if (retryOnError) {
                        // The loading view is hidden only here, and only for loads started with
                        // retry on.
                        AccountBindingPresenter.this.view.hideLoading();
                    }
                    AccountBindingPresenter.this.view.onUserInfo(true, userInfoRes, "");
                }
            }
        };
        wechatAccessCallback = new WechatAccessCodeCallback() {
            @Override
            public void onResult(boolean isSuccess, WechatAccessCodeRes accessCodeRes, String message) {
                if (isSuccess) {
                    // The token and openid from the first WeChat reply feed the profile request,
                    // whose Call is kept in wechatUserInfoCall for cancellation.
                    wechatUserInfoCall = wechatLoginApi.getWechatUserInfo(accessCodeRes.getAccess_token(), accessCodeRes.getOpenid(), wechatUserInfoCallback);
                } else {
                    AccountBindingPresenter.this.view.dismissPrompt();
                    AccountBindingPresenter.this.view.onWechatUserInfo(false, null, message);
                }
            }
        };

        wechatUserInfoCallback = new WechatUserInfoCallback() {
            @Override
            public void onResult(boolean isSuccess, WechatUserInfoRes userInfoRes, String message) {
                AccountBindingPresenter.this.view.dismissPrompt();
                AccountBindingPresenter.this.view.onWechatUserInfo(isSuccess, userInfoRes, message);
            }
        };
        bindCallback = new BindAccountCallback() {
            @Override
            public void onBindResult(boolean isSuccess, AccountBindingRes bindRes, String message) {
                AccountBindingPresenter.this.view.dismissPrompt();
                // A link succeeds only with isSuccess, a successful body and status 10000. The
                // failure message falls back in order: the callback's message, then the body's
                // msg, then server_err. For example, an empty message and an empty msg yield the
                // server_err text.
                if (!isSuccess || !bindRes.isSuccess() || bindRes.getStatus() != 10000) {
                    String errorMessage = AppInfo.getContext().getString(com.lornelia.cloud.R.string.server_err);
                    if (TextUtils.isEmpty(message)) {
                        if (!TextUtils.isEmpty(bindRes.getMsg())) {
                            message = bindRes.getMsg();
                        } else {
                            message = errorMessage;
                        }
                    }
                    AccountBindingPresenter.this.view.onBindResult(platform, false, message);
                } else {
                    AccountBindingPresenter.this.view.onBindResult(platform, true, bindRes.getMsg());
                }
            }

            @Override
            public void onUnbindResult(boolean isSuccess, AccountBindingRes bindRes, String message) {

            }
        };
        // Mirrors bindCallback for unlinking, with the same success test and message fallback, and
        // reports to onUnbindResult.
        unbindCallback = new BindAccountCallback() {
            @Override
            public void onBindResult(boolean isSuccess, AccountBindingRes bindRes, String message) {

            }

            @Override
            public void onUnbindResult(boolean isSuccess, AccountBindingRes bindRes, String message) {
                AccountBindingPresenter.this.view.dismissPrompt();
                if (!isSuccess || !bindRes.isSuccess() || bindRes.getStatus() != 10000) {
                    String errorMessage = AppInfo.getContext().getString(com.lornelia.cloud.R.string.server_err);
                    if (TextUtils.isEmpty(message)) {
                        if (!TextUtils.isEmpty(bindRes.getMsg())) {
                            message = bindRes.getMsg();
                        } else {
                            message = errorMessage;
                        }
                    }
                    AccountBindingPresenter.this.view.onUnbindResult(platform, false, message);
                } else {
                    AccountBindingPresenter.this.view.onUnbindResult(platform, true, bindRes.getMsg());
                }
            }
        };
    }

    @Override
    public void loadUserInfo(String phoneNumber, String password, String openToken, boolean wantErrMsg) {
        // The arguments are saved before the call, so the retry prompt in userInfoCallback can
        // repeat it.
        retryOnError = wantErrMsg;
        this.phone = phoneNumber;
        this.password = password;
        this.token = openToken;
        view.showLoading("");
        userInfoCall = accountBindingApi.getUserInfo(phoneNumber, password, openToken, userInfoCallback);
    }

    @Override
    public void bindAccount(String platform, String userName, String password, String data) {
        this.platform = platform;
        view.showMessage("");
        // The platform is not sent here, because for binding it travels inside data; the field is
        // kept only to report the result.
        bindCall = accountBindingApi.bindAccount(userName, password, data, bindCallback);
    }

    @Override
    public void unbindAccount(String platform, String userName, String password) {
        this.platform = platform;
        view.showMessage("");
        // Unlinking passes the platform code to the API as its own argument.
        unbindCall = accountBindingApi.unbindAccount(userName, password, platform, unbindCallback);
    }

    @Override
    public void fetchWechatUserInfo(String accessCode) {
        view.showMessage("");
        // Starts the two-step WeChat chain; whichever callback ends the chain closes its prompt.
        wechatAccessCall = wechatLoginApi.getWechatAccessToken(accessCode, wechatAccessCallback);
    }

    @Override
    public com.lornelia.cloud.core.mvp.View2 getView() {
        return this.view;
    }

    @Override
    public void bind() {
        // Only shows the loading view; requests start from the view's own loadUserInfo call.
        view.showLoading("");
    }

    @Override
    public void unbind() {
        // Cancels each call still held and drops the reference; calls never started are null and
        // are skipped.
        if (userInfoCall != null) {
            userInfoCall.cancel();
            userInfoCall = null;
        }
        if (wechatAccessCall != null) {
            wechatAccessCall.cancel();
            wechatAccessCall = null;
        }
        if (wechatUserInfoCall != null) {
            wechatUserInfoCall.cancel();
            wechatUserInfoCall = null;
        }
        if (bindCall != null) {
            bindCall.cancel();
            bindCall = null;
        }
        if (unbindCall != null) {
            unbindCall.cancel();
            unbindCall = null;
        }
    }
}
