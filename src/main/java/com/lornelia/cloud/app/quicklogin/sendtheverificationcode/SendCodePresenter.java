/*
 * Serves the login and registration code screens. requestVerificationCode stores the page kind,
 * the channel, the phone number and qqOrWechat, then requests an image code. smsCallback then
 * sends the real code, either directly or after a VerificationCodeDialog, through sendVerifyCode,
 * sendVerifyCodeWithResult or sendVoiceVerifyCode. Replies are routed to the view: codeCallback
 * goes to onSendCodeResult, mobileCallback to onVoiceCodeResult and oneKeyCallback to
 * onOneKeyLoginResult. Password login goes through LoginMode.login2, and unbind cancels any
 * pending calls.
 */
package com.lornelia.cloud.app.quicklogin.sendtheverificationcode;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.lornelia.base.components.AppInfo;
import com.lornelia.cloud.api.callback.OneKeyLoginCallback;
import com.lornelia.cloud.api.callback.StringActionCallback;
import com.lornelia.cloud.api.callback.StringMessageCallback;
import com.lornelia.cloud.api.login.LoginApi;
import com.lornelia.cloud.api.verification.VerificationApi;
import com.lornelia.cloud.core.dialog.VerificationCodeDialog;
import com.lornelia.cloud.core.mvp.BaseView;
import com.lornelia.cloud.data.io.login.OneKeyLoginRes;
import com.lornelia.cloud.mode.LoginMode;
import com.lornelia.cloud.wiget.dialog.MessageDialog2;

import retrofit2.Call;

/**
 * 登录 注册 忘记密码 功能管理
 */

public class SendCodePresenter implements SendCodeContract.Presenter {

	private SendCodeContract.View2 view;
	private VerificationApi userApi;
	private LoginApi loginApi;

	private StringActionCallback smsCallback;					// 获取发送验证码接口回调
	private StringMessageCallback codeCallback;					// 发送验证码的接口回调
	private OneKeyLoginCallback oneKeyCallback;					// 接收一键登录返回的回调
	private StringMessageCallback mobileCallback;
	/**
	 * isLogin, phoneNumber, qqOrWechat and useAltApi are set only by requestVerificationCode and
	 * read later by the asynchronous callbacks.
	 */
	private boolean isLogin;									// 是否是登录
	private String phoneNumber;									// 手机号
	private String qqOrWechat;
	/**
	 * Set from the isVoice argument. When it is true, sendVoiceVerifyCode with mobileCallback
	 * replaces the SMS request.
	 */
	private boolean useAltApi;
	private Call requestCall,sendCodeCall,sendCodeAltCall,oneKeyCall;


	public SendCodePresenter(@NonNull SendCodeContract.View2 view) {
		this.view = view;
		this.view.setPresenter(this);
		this.userApi = new VerificationApi();
		this.loginApi = new LoginApi();
		smsCallback = new StringActionCallback() {
			@Override
			public void onStart(String imgCode) {
				// For example, with isLogin true and useAltApi false, this sends
				// sendVerifyCode(phoneNumber, "yzm_login", imgCode, codeCallback).
				String type = isLogin ? "yzm_login" : "yzm_mobile_check";
				if (isLogin) {
					if (useAltApi) {
						// On login pages this voice request passes an empty string where the
						// registration branch passes qqOrWechat.
						sendCodeAltCall = userApi.sendVoiceVerifyCode(phoneNumber, type, imgCode, "", mobileCallback);
					} else {
						sendCodeCall = userApi.sendVerifyCode(phoneNumber, type, imgCode, codeCallback);
					}
				} else {
					if (useAltApi) {
						sendCodeAltCall = userApi.sendVoiceVerifyCode(phoneNumber, type, imgCode, qqOrWechat, mobileCallback);
					} else {
						// Registration pages use sendVerifyCodeWithResult, which also carries
						// qqOrWechat.
						sendCodeCall = userApi.sendVerifyCodeWithResult(phoneNumber, type, imgCode, qqOrWechat, codeCallback);
					}
				}
			}

			@Override
			public void onSuccess(final String code) {
				if (!view.isViewActive()) {
					return;
				}
				// The dialog needs an Activity, so the view's context is cast to Activity.
				final VerificationCodeDialog dialog = new VerificationCodeDialog((Activity) view.getContext());
				dialog.setVerificationListener(new VerificationCodeDialog.OnVerificationCodeListener() {
					@Override
					public void onResult(boolean isVerification) {
						if (isVerification) {
							dialog.dismiss();
							// The type and branch are worked out again when the dialog is passed,
							// so they follow whatever values requestVerificationCode stored last.
							String type = isLogin ? "yzm_login" : "yzm_mobile_check";
							if (isLogin) {
								if (useAltApi) {
									sendCodeAltCall = userApi.sendVoiceVerifyCode(phoneNumber, type, code, qqOrWechat, mobileCallback);
								} else {
									sendCodeCall = userApi.sendVerifyCode(phoneNumber, type, code, codeCallback);
								}
							} else {
								if (useAltApi) {
									sendCodeAltCall = userApi.sendVoiceVerifyCode(phoneNumber, type, code, qqOrWechat, mobileCallback);
								} else {
									sendCodeCall = userApi.sendVerifyCodeWithResult(phoneNumber, type, code, qqOrWechat, codeCallback);
								}
							}
						}
					}
				});
				dialog.show();
			}

			@Override
			public void onFailure(String errMsg) {
				view.onSendCodeResult(false, errMsg);
			}
		};
		codeCallback = new StringMessageCallback() {
			@Override
			public void onMessage(String msg) {
				view.onSendCodeResult(true, msg);
			}

			@Override
			public void onCodeMessage(int code, String errMsg) {
				view.onSendCodeResult(false, errMsg);
			}
		};


		oneKeyCallback = new OneKeyLoginCallback() {
			@Override
			public void onSuccess(OneKeyLoginRes res) {
				// Success passes an empty message, and failure passes a null result, so the view
				// must tell the two cases apart by the boolean.
				view.onOneKeyLoginResult(true, res, "");
			}

			@Override
			public void onFailure(String errMsg) {
				view.onOneKeyLoginResult(false, null, errMsg);
			}
		};
		mobileCallback = new StringMessageCallback() {
			@Override
			public void onMessage(String msg) {
					view.onVoiceCodeResult(true, msg);
			}

			@Override
			public void onCodeMessage(int code, String errMsg) {
					view.onVoiceCodeResult(false, errMsg);
			}
		};
	}

	@Override
	public void requestVerificationCode( boolean isLoginPage, boolean isVoice, String mobile, String code) {
		this.isLogin = isLoginPage;
		this.useAltApi = isVoice;
		this.phoneNumber = mobile;
		this.qqOrWechat = code;
		// The same type string is used for the image-code request and for the code sent after it.
		String type = isLogin ? "yzm_login" : "yzm_mobile_check";
		requestCall = userApi.sendImgCode(phoneNumber,type, smsCallback);
	}

	@Override
	public void loginByCode(String phoneNumber, String code) {
		// No loading indicator is shown here, and the outcome reaches the view only through
		// oneKeyCallback.
		oneKeyCall = loginApi.verificationCodeLogin(phoneNumber, code, oneKeyCallback);
	}

	@Override
	public void loginWithPassword(String phoneNumber, String password) {
		LoginMode.login2(AppInfo.getContext(), phoneNumber, password, new LoginMode.LoginCallback() {
			@Override
			public void onResult(int key, String msg) {
				if (!view.isViewActive()) {
					return;
				}
				view.hideLoading();
				// Same mapping as the reset flow: 1 shows a snackbar, 3 shows a dialog and 2 goes
				// home. Other keys only hide the loading indicator.
				if (key == 1) {
					view.showSnackbar(msg, 2, -1);
				} else if (key == 3) {
					MessageDialog2.show(view.getContext(), msg);
				} else if (key == 2) {
					view.navigateToHome(true);
				}
			}
		});
	}

	@Override
	public void bind() {

	}

	@Override
	public BaseView getView() {
		return view;
	}

	@Override
	public void unbind() {
		// Each pending request is cancelled only if it was ever started, because these fields stay
		// null until their request is made.
		if(requestCall!=null){
			requestCall.cancel();
		}
		if(sendCodeCall!=null){
			sendCodeCall.cancel();
		}
		if(sendCodeAltCall!=null){
			sendCodeAltCall.cancel();
		}
		if(oneKeyCall!=null){
			oneKeyCall.cancel();
		}

		// Clearing the callbacks drops their references to the view after the screen unbinds.
		if (null != oneKeyCallback) {
			oneKeyCallback = null;
		}

		if (null != smsCallback) {
			smsCallback = null;
		}

		if (null != codeCallback) {
			codeCallback = null;
		}
	}
}
