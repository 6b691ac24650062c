/*
 * Asks for an SMS or voice verification code for a phone number passed in the arguments. It then
 * either logs in through the presenter or hands the code to a host Callback2. Each send shows a
 * loading overlay, and the presenter's result callbacks hide it again. After a successful send,
 * the screen clears the entered code and starts a 60-second countdown that hides both resend
 * buttons. The countdown ticks run on a Timer thread and post their UI changes to the countdown
 * view. onDestroy unbinds the presenter and cancels the timer.
 */
package com.lornelia.cloud.app.quicklogin.sendtheverificationcode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lornelia.cloud.R;
import com.lornelia.cloud.activity.WebViewActivity;
import com.lornelia.cloud.app.home.HomePageActivity;
import com.lornelia.cloud.core.base.BaseFragment;
import com.lornelia.cloud.core.common.component.verificationcode.VerificationView;
import com.lornelia.cloud.data.io.login.OneKeyLoginRes;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 手机号码发送验证码界面(原验证码登陆界面)
 */

public class SendTheVerificationCodeFragment extends BaseFragment implements View.OnClickListener, SendCodeContract.View2 {
	/**
	 * Argument keys written by newInstance and read back in onUserVisibleChanged.
	 */
	private static final String PHONE_NUMBER_KEY = "KEY_PHONE_NUMBER";			// 手机号
	private static final String IS_LOGIN_KEY = "KEY_IS_LOGIN";					// 是否是登录或者从登录界面过来的
	private static final String QQ_OR_WECHAT_KEY = "KEY_QQ_OR_WECHAT";			// KEY QQ_OR_WECHAT

	@BindView(R.id.ll_fragment_send_the_verification_code_back)
	LinearLayout mLlSendTheVerificationCodeBack;
	@BindView(R.id.tv_contact_customer_service)
	TextView mTvContactCustomerService;
	@BindView(R.id.ll_fragment_send_the_verification_send_verification)
	LinearLayout mLlSendVerificationCode;
	@BindView(R.id.ll_fragment_send_the_verification_send_voice_verification)
	LinearLayout mLlSendVoiceVerificationCode;
	@BindView(R.id.verification_view_fragment_send_the_verification)
	VerificationView mVerificationView;
	@BindView(R.id.tv_frag_verification_code_finish)
	TextView mTvFinish;
	@BindView(R.id.frame_fragment_send_the_verification_loading)
	FrameLayout mFrameLoading;
	@BindView(R.id.tv_has_send_verification_code)						// 发送验证码达到的手机号码
	TextView mTvSendVerificationCodeTip;
	@BindView(R.id.tv_fragment_send_the_verification_countdown)			// 重新发送验证码 倒计时提醒
	TextView mTvCountdown;

	/**
	 * Read from the arguments; the tail display needs at least four characters.
	 */
	private String phoneNumber;											// 电话号码

	private SendTheVerificationCodeFragment.Callback2 callback;			// 回调
	private Timer countdownTimer;										// 倒计时的计时器
	private TimerTask countdownTask;									// 倒计时的任务
	/**
	 * Reset to 60 on each start, then counted down on the Timer thread.
	 */
	private int countdownSeconds = 60;									// 倒计时的时间
	/**
	 * Null until the code view reports input and "" after it is cleared; submitCode rejects both.
	 */
	private String verificationCode;									// 验证码

	/**
	 * True selects code login through the presenter and an automatic send on first show; false
	 * hands the code to the callback.
	 */
	private boolean isLogin;
	private SendCodeContract.Presenter presenter;
	private String qqOrWechat;											// 微信或qq信息

	/**
	 * Parameters go into the argument Bundle rather than fields, so onUserVisibleChanged reads
	 * them back from getArguments().
	 */
	public static SendTheVerificationCodeFragment newInstance(String phoneNumber, boolean isLogin, String qqOrWechat) {
		SendTheVerificationCodeFragment fragment = new SendTheVerificationCodeFragment();
		Bundle args = new Bundle();
		args.putString(PHONE_NUMBER_KEY, phoneNumber);
		args.putBoolean(IS_LOGIN_KEY, isLogin);
		args.putString(QQ_OR_WECHAT_KEY, qqOrWechat);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		View fragment = inflater.inflate(R.layout.fragment_send_the_verification_code, container, false);
		ButterKnife.bind(this, fragment);
		return fragment;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mLlSendTheVerificationCodeBack.setOnClickListener(this);
		mTvContactCustomerService.setOnClickListener(this);
		mTvFinish.setOnClickListener(this);
		mLlSendVerificationCode.setOnClickListener(this);
		mLlSendVoiceVerificationCode.setOnClickListener(this);
		// Keeps verificationCode in step with the code view, so submitCode never reads the view
		// directly.
		mVerificationView.setOnVerificationListener(new VerificationView.OnVerificationListener() {
			@Override
			public void onCodeChanged(String code) {
				verificationCode = code;
			}

			@Override
			public void onCodeCleared() {
				verificationCode = "";
			}
		});
		// Marks the fragment as visible at once, which lets the setup in onUserVisibleChanged run
		// for this screen.
		setUserVisibleHint(true);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	protected void onUserVisibleChanged(boolean readyNow) {
		super.onUserVisibleChanged(readyNow);
		// Creates a SendCodePresenter; its reference reaches this fragment only through
		// setPresenter.
		if (readyNow) {
			//加载
			new SendCodePresenter(this);
			if (getArguments() != null) {
				phoneNumber = getArguments().getString(PHONE_NUMBER_KEY);
				isLogin = getArguments().getBoolean(IS_LOGIN_KEY);
				qqOrWechat = getArguments().getString(QQ_OR_WECHAT_KEY);
				// An empty or null QQ/WeChat value is stored as "", so a null is never passed to
				// requestVerificationCode.
				if (TextUtils.isEmpty(qqOrWechat)) {
					qqOrWechat = "";
				}
			}
			// The login flow sends a code right away. Other flows only show the number's tail, for
			// example "5678" for a number ending in 5678.
			if (isLogin) {
				sendVerificationCode(false);
			} else {
				String number = phoneNumber.substring(phoneNumber.length() - 4, phoneNumber.length());
				mTvSendVerificationCodeTip.setText(String.format(mVerificationView.getResources().getString(R.string.has_send_verification_code_tip), number));
			}
		}
	}

	/**
	 * The tip stays hidden and the overlay shown until onSendCodeResult or onVoiceCodeResult
	 * answers.
	 */
	private void sendVerificationCode(boolean isVoice) {
		presenter.requestVerificationCode(isLogin, isVoice, phoneNumber, qqOrWechat);
		mTvSendVerificationCodeTip.setVisibility(View.INVISIBLE); // 发送验证码达到的手机号码
		mFrameLoading.setVisibility(View.VISIBLE);
	}

	public void setCallback(SendTheVerificationCodeFragment.Callback2 callback) {
		this.callback = callback;
	}

	// 返回
	private void onBackClicked() {
		// With no callback set, the back button does nothing.
		if (callback != null) {//按了返回按键，友盟不统计
			onLeave();
			callback.onDismissed(isLogin);
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks are matched by view identity against the bound views.
		if (v.equals(mLlSendTheVerificationCodeBack)) {// 返回
			onBackClicked();
		} else if (v.equals(mTvFinish)) {// 完成按钮
			submitCode();
		} else if (v.equals(mLlSendVerificationCode)) {//获取验证码
			sendVerificationCode(false);
		} else if (v.equals(mLlSendVoiceVerificationCode)) {//获取语音验证码
			sendVerificationCode(true);
		} else if (v.equals(mTvContactCustomerService)) {// 联系客服
			contactCustomerService();
		}
	}

	// 界面跳转到客服系统
	private void contactCustomerService() {
		// Skips the jump once the fragment is detached or its activity is finishing.
		if (getContext() != null && isViewActive()) {
			onLeave();
			com.umeng.analytics.MobclickAgent.onEvent(getContext(), "KF_yzm");
			WebViewActivity.openPageChecked(getContext(), getString(R.string.service_center), "https://helpdesk.example/kchat/");
		}
	}

	// 移除计时器
	private void cancelCountdown() {
		// Both objects are cancelled and nulled, so calling this again or from startCountdown is
		// harmless.
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
		if (countdownTask != null) {
			countdownTask.cancel();
			countdownTask = null;
		}
	}

	// 开启计时器
	private void startCountdown() {
		mLlSendVerificationCode.setVisibility(View.GONE);
		mLlSendVoiceVerificationCode.setVisibility(View.GONE);
		mTvCountdown.setVisibility(View.VISIBLE);
		countdownSeconds = 60;
		// Cancels any earlier timer before creating a new one, so a resend started mid-countdown
		// does not run two tickers on the same counter.
		cancelCountdown();
		countdownTimer = new Timer();
		countdownTask = new TimerTask() {
			public void run() {
				// Post-decrement trace: the first tick sees 60 and shows 59. The tick one second
				// later shows 58, and so on down to 0. The tick after that sees 0, stops the timer
				// and brings the buttons back, about 60 s after the start.
				if (countdownSeconds-- <= 0) {
					countdownTimer.cancel();
					countdownTimer = null;
					countdownTask.cancel();
					countdownTask = null;

					// TimerTask runs on the Timer's background thread, so view changes are posted
					// to the UI thread.
					mTvCountdown.post(new Runnable() {
						public void run() {
							mLlSendVerificationCode.setVisibility(View.VISIBLE);
							mLlSendVoiceVerificationCode.setVisibility(View.VISIBLE);
							mTvCountdown.setVisibility(View.GONE);
						}
					});
				} else {
					mTvCountdown.post(new Runnable() {
						public void run() {
							mTvCountdown.setText(countdownSeconds + mTvCountdown.getResources().getString(R.string.second));
						}
					});
				}
			}
		};
		// Delay 0 makes the first tick fire immediately, then every 1000 ms.
		countdownTimer.schedule(countdownTask, 0, 1000);
	}

	// 提交验证码
	private void submitCode() {
		// Only a code of exactly five characters is accepted; anything else shows a prompt and
		// stops.
		if (verificationCode == null || verificationCode.length() != 5) {
			showSnackbar(mVerificationView.getResources().getString(R.string.input_verifyCode), 2, -1);
			return;
		}
		// Login waits behind the overlay for the presenter. Other flows leave the screen and pass
		// the number and code to the callback, but only if one is set.
		if (isLogin) {		// 登录
			mFrameLoading.setVisibility(View.VISIBLE);
			presenter.loginByCode(phoneNumber, verificationCode);
		} else {			// 注册或忘记密码
			if (callback != null) {
				onLeave();
				callback.onCodeSubmitted(phoneNumber, verificationCode);
			}
		}
	}

	@Override
	public void setPresenter(SendCodeContract.Presenter presenter) {
		this.presenter = presenter;
	}


	@Override
	public void onSendCodeResult(boolean success, String msg) {
		mFrameLoading.setVisibility(View.GONE);
		if (success) {
			mVerificationView.clearCode();
			startCountdown();
			String number = phoneNumber.substring(phoneNumber.length() - 4, phoneNumber.length());
			mTvSendVerificationCodeTip.setText(String.format(mVerificationView.getResources().getString(R.string.has_send_verification_code_tip), number));
			showSnackbar(getString(R.string.verifyCode_send_success), 1, -1);
			mTvSendVerificationCodeTip.setVisibility(View.VISIBLE); // 发送验证码达到的手机号码
		} else {
			showSnackbar(msg, 2, -1);
		}
	}
	@Override
	public void onVoiceCodeResult(boolean success, String msg) {
		mFrameLoading.setVisibility(View.GONE);
		if (success) {
			mVerificationView.clearCode();
			startCountdown();
			String number = phoneNumber.substring(phoneNumber.length() - 4, phoneNumber.length());
			mTvSendVerificationCodeTip.setText(String.format(mVerificationView.getResources().getString(R.string.has_send_verification_code_tip), number));
			showSnackbar(getString(R.string.verifyCode_send_success), 1, -1);
			mTvSendVerificationCodeTip.setVisibility(View.VISIBLE); // 发送验证码达到的手机号码
		} else {
			showSnackbar(msg, 2, -1);
		}
	}
	@Override
	public void onOneKeyLoginResult(boolean success, OneKeyLoginRes res, String msg) {
		mFrameLoading.setVisibility(View.GONE);
		if (success) {
			if (res.isSuccess()) {
				if (res.getCode() == 10000) {
					if (res.getData() == null
						|| TextUtils.isEmpty(res.getData().getMobile())
						|| TextUtils.isEmpty(res.getData().getPwd())) {
						showSnackbar(mFrameLoading.getResources().getString(R.string.server_err), 2, -1);
					} else {
						presenter.loginWithPassword(res.getData().getMobile(), res.getData().getPwd());
					}
				} else if (!TextUtils.isEmpty(res.getMsg())) {
					showSnackbar(res.getMsg(), 2, -1);
				} else {
					showSnackbar(mFrameLoading.getResources().getString(R.string.server_err), 2, -1);
				}
			} else if (!TextUtils.isEmpty(res.getMsg())) {
				showSnackbar(res.getMsg(), 2, -1);
			} else {
				showSnackbar(mFrameLoading.getResources().getString(R.string.server_err), 2, -1);
			}
		} else {
			showSnackbar(msg, 2, -1);
		}
	}

	@Override
	public void navigateToHome(boolean isLogin) {
		if (isLogin) {
			hideKeyboard();
			mFrameLoading.getContext().startActivity(new Intent(getContext(), HomePageActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
				.putExtra("com.lornelia.cloud.activity.KEY_FROM_LOGIN_PAGE", true));
			if (getActivity() != null) {
				getActivity().finish();
			}
		}
	}

	private void hideKeyboard() {
		InputMethodManager manager = (InputMethodManager) mFrameLoading.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (manager != null) {
			manager.hideSoftInputFromWindow(mVerificationView.getWindowToken(), 0);
		}
	}

	@Override
	public boolean isViewActive() {
		// Checked before UI work, because presenter callbacks can arrive after the fragment has
		// left its activity.
		return isAdded() && getActivity() != null && !getActivity().isFinishing();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unbinds before stopping the countdown, so no presenter result reaches the view after
		// destruction.
		presenter.unbind();
		cancelCountdown();
	}

	/**
	 * Host-side listener: onCodeSubmitted receives the five-character code in non-login flows;
	 * onDismissed receives the isLogin flag on back.
	 */
	public interface Callback2 {
		/**
		 * 验证码提交回调监听
		 */
		void onCodeSubmitted(String phoneNumber, String code);

		/**
		 * 触发返回
		 */
		void onDismissed(boolean isLogin);
	}
}
