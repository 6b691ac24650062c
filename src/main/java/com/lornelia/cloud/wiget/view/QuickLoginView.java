/*
 * Login panel that inflates a fixed layout and routes taps on its seven clickable children to a
 * single listener. Each child gets this view as its click handler, and onClick matches the tapped
 * view against the stored fields to choose the listener method. The host can hide any of the four
 * login methods with updateLoginOptions. Taps made before a listener is set are dropped.
 */
package com.lornelia.cloud.wiget.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornelia.cloud.R;

public class QuickLoginView extends LinearLayout implements View.OnClickListener {
	private TextView justLookingAroundText;// 随便看看
	private TextView termsOfServiceText;// 服务条款
	private TextView privacyStatementText;// 隐私声明
	private LinearLayout passwordLoginLayout;
	private LinearLayout verificationCodeLoginLayout;
	private LinearLayout wechatLoginLayout;
	private LinearLayout qqLoginLayout;
	/**
	 * May be null; onClick then does nothing.
	 */
	private OnQuickLoginListener listener;

	public QuickLoginView(Context context) {
		super(context);
		initViews(context);
	}

	public QuickLoginView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public QuickLoginView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context);
	}

	private void initViews(Context context) {
		// With a non-null root and no attach flag, inflate attaches the layout's contents under
		// this LinearLayout.
		LayoutInflater.from(context).inflate(R.layout.layout_quick_login, this);
		justLookingAroundText = findViewById(R.id.tv_just_looking_around);
		termsOfServiceText = findViewById(R.id.tv_login_terms_of_service);
		privacyStatementText = findViewById(R.id.tv_login_privacy_statement);
		passwordLoginLayout = findViewById(R.id.ll_password_login);
		verificationCodeLoginLayout = findViewById(R.id.ll_verification_code_login);
		wechatLoginLayout = findViewById(R.id.ll_wechat_login);
		qqLoginLayout = findViewById(R.id.ll_qq_login);
		
		// All seven views share this one handler, and onClick tells them apart.
		justLookingAroundText.setOnClickListener(this);
		termsOfServiceText.setOnClickListener(this);
		privacyStatementText.setOnClickListener(this);
		passwordLoginLayout.setOnClickListener(this);
		verificationCodeLoginLayout.setOnClickListener(this);
		wechatLoginLayout.setOnClickListener(this);
		qqLoginLayout.setOnClickListener(this);
	}

	/**
	 * Argument order is verification code, password, WeChat, QQ. GONE frees the space, so the
	 * remaining options close up.
	 */
	public void updateLoginOptions(boolean showVerificationCode, boolean showPasswordLogin,boolean showWechatLogin,boolean showQqLogin) {
		verificationCodeLoginLayout.setVisibility(showVerificationCode ? VISIBLE : GONE);
		passwordLoginLayout.setVisibility(showPasswordLogin ? VISIBLE : GONE);
		wechatLoginLayout.setVisibility(showWechatLogin ? VISIBLE : GONE);
		qqLoginLayout.setVisibility(showQqLogin ? VISIBLE : GONE);
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			// View does not override equals, so each check compares identity with a field set in
			// initViews. Only these seven views are registered, and each maps to exactly one
			// listener method.
			if (v.equals(justLookingAroundText)) {
				listener.onJustLookingAround();
			} else if (v.equals(privacyStatementText)) {
				listener.onPrivacyStatementClick();
			} else if (v.equals(termsOfServiceText)) {
				listener.onTermsOfServiceClick();
			} else if (v.equals(passwordLoginLayout)) {
				listener.onPasswordLogin();
			} else if (v.equals(verificationCodeLoginLayout)) {
				listener.onVerificationCodeLogin();
			} else if (v.equals(wechatLoginLayout)) {
				listener.onWechatLogin();
			} else if (v.equals(qqLoginLayout)) {
				listener.onQqLogin();
			}
		}
	}

	/**
	 * Replaces any earlier listener; passing null makes all taps do nothing.
	 */
	public void setOnQuickLoginListener(OnQuickLoginListener listener) {
		this.listener = listener;
	}

	/**
	 * One method per clickable child, called from onClick on the UI thread.
	 */
	public interface OnQuickLoginListener {

		void onJustLookingAround();

		void onTermsOfServiceClick();

		void onPrivacyStatementClick();

		void onPasswordLogin();

		void onVerificationCodeLogin();

		void onWechatLogin();

		void onQqLogin();
	}
}
