/*
 * Declares the two sides of the verification-code screen: the presenter takes requests to send an
 * SMS or voice code, log in by code or log in by password, and answers through the view's result
 * callbacks. Inside this interface, the name Presenter in View2 refers to the nested type.
 */
package com.lornelia.cloud.app.quicklogin.sendtheverificationcode;

import com.lornelia.cloud.core.mvp.Presenter;
import com.lornelia.cloud.core.mvp.BaseView;
import com.lornelia.cloud.data.io.login.OneKeyLoginRes;

/**
 * 发送验证码界面
 */
public interface SendCodeContract {
	interface View2 extends BaseView<Presenter> {
		/**
		 * 显示提示
		 */
		void showSnackbar(String msg, int type, int duration);

		/**
		 * 界面是否可用
		 */
		boolean isViewActive();

		/**
		 * 跳转到HomePageActivity
		 */
		void navigateToHome(boolean isLogin);

		/**
		 * 验证码发送结果回调
		 */
		void onSendCodeResult(boolean success, String msg);

		/**
		 * 语音验证码发送结果回调
		 */
		void onVoiceCodeResult(boolean success, String msg);

		/**
		 * 一键登录结果回调
		 */
		void onOneKeyLoginResult(boolean success, OneKeyLoginRes res, String msg);
	}

	/**
	 * The core base type is written out in full because the simple name Presenter here means this
	 * nested interface itself.
	 */
	interface Presenter extends com.lornelia.cloud.core.mvp.Presenter {
		/**
		 * 请求验证码
		 */
		void requestVerificationCode( boolean isLoginPage,boolean isVoice,String phoneNumber, String code);

		/**
		 * 验证码登录
		 */
		void loginByCode(String phoneNumber, String code);

		/**
		 * 用户密码登录
		 */
		void loginWithPassword(String phoneNumber, String password);
	}
}
