/*
 * Runs the password-reset flow for its MVP view. sendVerificationCode first asks for an image
 * code, and passwordCallback then sends the SMS code, either at once in onStart or after the user
 * passes a VerificationCodeDialog. resetPassword checks the entered code together with the new
 * password, and on success the returned map goes on to the API's resetPassword call. That call's
 * result is saved under "UserPsw" and used to log in. All callbacks share the phoneNumber field,
 * which the two public entry points set before any request starts, and unbind cancels pending
 * calls.
 */
package com.lornelia.cloud.app.quicklogin.resetpassword;

import android.app.Activity;

import com.lornelia.base.components.AppInfo;
import com.lornelia.cloud.api.callback.MapCallback;
import com.lornelia.cloud.api.callback.StringActionCallback;
import com.lornelia.cloud.api.callback.StringMessageCallback;
import com.lornelia.cloud.api.callback.StringPairResultCallback;
import com.lornelia.cloud.api.verification.VerificationApi;
import com.lornelia.cloud.core.dialog.VerificationCodeDialog;
import com.lornelia.cloud.core.mvp.BaseView;
import com.lornelia.cloud.mode.LoginMode;
import com.lornelia.cloud.util.SpUtil;
import com.lornelia.cloud.wiget.dialog.MessageDialog2;

import java.util.HashMap;

import retrofit2.Call;

/**
 * 重置密码管理类
 */

public class ResetPasswordPresenter implements ResetPasswordContract.Presenter {

	private ResetPasswordContract.View2 view;

	private VerificationApi userApi;
	private MapCallback resetCallback;						// 检查验证码接口回调
	private StringPairResultCallback updateCallback;		// 修改密码接口回调
	private StringActionCallback passwordCallback;		// 检查图形验证码接口回调
	private StringMessageCallback codeCallback;			// 接收验证码的接口回调
	private String phoneNumber;							// 手机号
	private String newPassword;							// 新密码
	/**
	 * Each field keeps only the latest request of its kind, so a repeated request overwrites it
	 * and unbind can cancel only that latest one.
	 */
	private Call sendCodeCall,verifyCall,submitCall,resetCall;

	public ResetPasswordPresenter(ResetPasswordContract.View2 view) {
		this.view = view;
		this.view.setPresenter(this);
		userApi = new VerificationApi();
		// The callbacks refer to one another through fields read when a response arrives, so
		// codeCallback and updateCallback can be assigned after the callbacks that use them.
		passwordCallback = new StringActionCallback() {

			@Override
			public void onStart(String code) {
				// This path sends the SMS code straight away with the given code and shows no
				// dialog.
				verifyCall = userApi.sendVerifyCode(phoneNumber, "yzm_pwd",code, codeCallback);
			}

			@Override
			public void onSuccess(final String code) {
				// The response is asynchronous, so the view may already be gone, and the dialog
				// below needs a live Activity context.
				if (!view.isActive()) {
					return;
				}
				final VerificationCodeDialog dialog = new VerificationCodeDialog(((Activity) view.getContext()));
				dialog.setVerificationListener(new VerificationCodeDialog.OnVerificationCodeListener() {
					@Override
					public void onResult(boolean isVerification) {
						if (isVerification) {
							dialog.dismiss();
							// phoneNumber is read when the user passes the dialog, so it is the
							// value stored by the most recent sendVerificationCode call.
							verifyCall = userApi.sendVerifyCode(phoneNumber, "yzm_pwd",code, codeCallback);
						}
					}
				});
				dialog.show();
			}

			@Override
			public void onFailure(String errMsg) {
				if (!view.isActive()) {
					return;
				}
				view.hideLoading();
				view.onSendCodeResult(false, errMsg);
			}
		};
		codeCallback = new StringMessageCallback() {
			@Override
			public void onMessage(String msg) {
				if (!view.isActive()) {
					return;
				}
				view.onSendCodeResult(true, msg);
			}

			@Override
			public void onCodeMessage(int code, String errMsg) {
				if (!view.isActive()) {
					return;
				}
				view.hideLoading();
				view.onSendCodeResult(false, errMsg);
			}
		};
		resetCallback = new MapCallback() {
			@Override
			public void onSuccess(HashMap<String, String> data) {
				// No view check here, because this step only chains the server's map into the
				// reset request. Any error surfaces through updateCallback.
				resetCall=userApi.resetPassword(data, updateCallback);
			}

			@Override
			public void onFailure(String errMsg) {
				if (!view.isActive()) {
					return;
				}
				view.hideLoading();
				view.showSnackbar(errMsg, 2, -1);
			}
		};

		updateCallback = new StringPairResultCallback() {
			@Override
			public void onSuccess(String username, String result) {
				if (!view.isActive()) {
					return;
				}
				// The result string from the reset is stored and then used as the login password
				// for the returned username.
				SpUtil.putString(view.getContext(), "UserPsw", result);
				loginWithCredentials(username, result);
			}

			@Override
			public void onFailure(String errMsg) {
				if (!view.isActive()) {
					return;
				}
				view.hideLoading();
				view.showSnackbar(errMsg, 2, -1);
			}
		};
	}

	@Override
	public void resetPassword(String mobile, String code, String result) {
		phoneNumber = mobile;
		newPassword = result;
		// The loading indicator stays up through the whole chain and is hidden only by a failure
		// callback or by the login result.
		view.showLoading("");
		submitCall = userApi.checkResetVerifyCode(phoneNumber,
								code, newPassword, resetCallback);
	}

	@Override
	public void sendVerificationCode(String mobile) {
		phoneNumber = mobile;
		view.showLoading("");
		sendCodeCall = userApi.sendImgCode(phoneNumber,"pwd", passwordCallback);
	}

	// 登录逻辑
	private void loginWithCredentials(String user, String password) {
		LoginMode.login2(AppInfo.getContext(), user, password, new LoginMode.LoginCallback() {
			@Override
			public void onResult(int key, String msg) {
				if (!view.isActive()) {
					return;
				}
				view.hideLoading();
				// Key 1 shows a snackbar, 3 shows a message dialog and 2 opens the home screen.
				// Any other key only hides the loading indicator.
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
		// Each call is cancelled only if it was ever started, since the fields stay null until
		// their request is made.
		if(sendCodeCall!=null){
			sendCodeCall.cancel();
		}

		if(verifyCall!=null){
			verifyCall.cancel();
		}
		if(submitCall!=null){
			submitCall.cancel();
		}
		if(resetCall!=null){
			resetCall.cancel();
		}
		// Clearing the callbacks drops their references to the view once the screen unbinds.
		if (null != updateCallback) {
			updateCallback = null;
		}

		if (null != passwordCallback) {
			passwordCallback = null;
		}

		if (null != codeCallback) {
			codeCallback = null;
		}

		if (null != resetCallback) {
			resetCallback = null;
		}
	}
}
