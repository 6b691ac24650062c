/*
 * Hosts the screen for binding a phone number or replacing the one already bound, and forwards
 * user actions to the presenter created in initData. An 11-character number in the launching
 * intent opens change mode, with that number masked and locked; otherwise the screen opens in bind
 * mode with an editable field. In change mode the user first proves the old number, and a passed
 * check arrives in onVerifyResult, which flips to bind mode so the new number can be entered and
 * confirmed. Both buttons pass through checkInput, and the get-code button also runs the
 * VerificationDialog check before the presenter sends a code and starts the countdown.
 */
package com.lornelia.cloud.app.bindphone;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lornelia.base.widget.dlsnakbar.DLSnackbar;
import com.lornelia.cloud.R;
import com.lornelia.cloud.app.bindphone.BindPhoneContract.BindPhonePresenterContract;
import com.lornelia.cloud.app.bindphone.BindPhoneContract.BindPhoneViewContract;
import com.lornelia.cloud.core.base.BaseAcitivity;
import com.lornelia.cloud.core.common.component.titlebar.DLTitleBar;
import com.lornelia.cloud.util.ClickUtil;
import com.lornelia.cloud.wiget.dialog.VerificationDialog;
import com.fennevia.util.NetUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 绑定手机 页面
 */
public class BindPhoneNumActivity extends BaseAcitivity implements BindPhoneViewContract {
	/**
	 * Length of the resend lockout; each timer tick shows one second and then decrements it.
	 */
	private static final int COUNTDOWN_SECONDS = 60;

	/**
	 * Intent key for the currently bound number; an 11-character value opens the screen in change
	 * mode.
	 */
	public static final String EXTRA_PHONE_NUMBER = "ccom.lornelia.cloud.app.bindphone.BindphoneNumActivity.PHONE_NUMBER_KEY";

	private BindPhonePresenterContract presenter;
	@BindView(R.id.bindPhoneAct_OkBtn)
	Button mBtnOk;
	@BindView(R.id.bindPhoneAct_phoneNum)
	EditText mEditPhoneNum;
	@BindView(R.id.bindPhoneAct_verifyCode)
	EditText mEditVerifyCode;
	@BindView(R.id.bindPhoneAct_getVerifyCode)
	TextView mGetVerifyCode;
	@BindView(R.id.title_bar)
	DLTitleBar mTitleBar;
	@BindView(R.id.bindphoneact_targetview)
	ViewGroup mTargetView;

	/**
	 * Created in startCountdown and cancelled and nulled in stopCountdown, so each countdown runs
	 * on a fresh pair.
	 */
	private Timer countdownTimer;
	private TimerTask countdownTask;
	/**
	 * Seconds still to show; read and decremented only on the UI thread inside the posted
	 * Runnable.
	 */
	private int countdownRemaining;

	/**
	 * Unmasked number from the intent, sent in place of the masked field text whenever isBindMode
	 * is false.
	 */
	private String phoneNumber;
	/**
	 * Number that passed the old-number check; in bind mode checkInput refuses it as the new
	 * number.
	 */
	private String newPhoneNumber;
	/**
	 * Decides which number is sent and which server operation the presenter uses; flipped by
	 * onVerifyResult.
	 */
	private boolean isBindMode;
	private VerificationDialog verifyDialog;

	@Override
	protected View getLoadingTarget() {
		return mTargetView;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_bind_phonenum;
	}

	@Override
	protected void initData(@Nullable Bundle savedInstanceState) {
		// The constructor calls setPresenter, which is what fills the presenter field; this local
		// only serves to call bind, which must run before any request.
		BindPhonePresenter presenter = new BindPhonePresenter(this);
		presenter.bind();
		phoneNumber = getIntent().getStringExtra(EXTRA_PHONE_NUMBER);
		// Example: "12345678901" keeps substring(0,3) "123" and substring(7) "8901" and is shown
		// as "123****8901"; a value of any other length opens bind mode.
		if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() == 11) {
			String prefix = phoneNumber.substring(0, 3);
			String suffix = phoneNumber.substring(7);
			mEditPhoneNum.setText(prefix + "****" + suffix);
			mEditPhoneNum.setEnabled(false);
			mBtnOk.setText(getString(R.string.next_step));
			mTitleBar.setTitle(getString(R.string.modifyPhone));
			isBindMode = false;
		} else {
			mEditPhoneNum.setEnabled(true);
			mBtnOk.setText(getString(R.string.ok));
			mTitleBar.setTitle(getString(R.string.bindPhone));
			isBindMode = true;
		}
		mGetVerifyCode.setClickable(true);
		mGetVerifyCode.setTextColor(getResources().getColor(R.color.black));
	}

	@Override
	public void setPresenter(BindPhonePresenterContract presenter) {
		this.presenter = presenter;
	}

	@OnClick(R.id.bindPhoneAct_getVerifyCode)
	public void getVerifyCodeClicked() {
		if (!ClickUtil.isFastClick()) {
			// During a countdown the label shows the seconds left, so this comparison fails and
			// taps are ignored until stopCountdown restores the text.
			if (mGetVerifyCode.getText().equals(getString(R.string.getVerifyCode))) {
				if (checkInput()) {
					// Created once and reused; the listener reads isBindMode and the fields when
					// it fires, so after a switch to bind mode it sends for the newly typed
					// number.
					if (verifyDialog == null) {
						verifyDialog = new VerificationDialog(this);
						verifyDialog.setListener((auth, vcode) -> {
							// Only a passed dialog check sends a code, with the code typed in the
							// dialog passed on as the image code.
							if (auth) {
								String userMobile = !isBindMode ? phoneNumber : mEditPhoneNum.getText().toString();
								presenter.sendVerifyCode(userMobile, vcode, isBindMode);
							}
						});
					}
					if(!isBindMode){
						verifyDialog.fetchImageCode(phoneNumber);
					}else{
						verifyDialog.fetchImageCode(mEditPhoneNum.getText().toString());
					}

				}
			}
		}
	}

	@OnClick(R.id.bindPhoneAct_OkBtn)
	public void okBtnClicked() {
		if (!ClickUtil.isFastClick()) {
			if (checkInput()) {
				// The verification code itself is not checked here; the presenter rejects an empty
				// one.
				String userMobile = !isBindMode ? phoneNumber : mEditPhoneNum.getText().toString();
				presenter.verifyPhone(userMobile, mEditVerifyCode.getText().toString(), isBindMode);
			}
		}
	}

	/**
	 * Shared gate for both buttons, checked in this order: network, then an 11-character number,
	 * then, in bind mode only, a number different from the one just verified. Each failure shows
	 * one message and returns false.
	 */
	private boolean checkInput() {
		boolean result = false;
		if (!NetUtil.isNetworkAvailable(this)) {
			showMessage(getString(R.string.no_net), 2, -1);
		} else {
			String userMobile = !isBindMode ? phoneNumber : mEditPhoneNum.getText().toString();
			if (TextUtils.isEmpty(userMobile) || userMobile.length() != 11) {
				showMessage(getString(R.string.input_phoneNum), 2, -1);
			} else {
				if (isBindMode && userMobile.equals(newPhoneNumber)) {
					showMessage(getString(R.string.input_bind_phoneNum_same), 2, -1);
				} else {
					result = true;
				}
			}
		}
		return result;
	}

	@Override
	public void startCountdown() {
		countdownRemaining = COUNTDOWN_SECONDS;
		if (countdownTimer == null) {
			countdownTimer = new Timer();
		}
		if (countdownTask == null) {
			countdownTask = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Trace: the first tick runs at once and shows 60, the sixtieth shows
							// 1 and leaves 0, and the next tick, about 60 seconds in, resets the
							// button through stopCountdown.
							if (countdownRemaining <= 0) {
								stopCountdown();
							} else {
								mGetVerifyCode.setText(countdownRemaining + getString(R.string.second));
								mGetVerifyCode.setTextColor(getResources().getColor(R.color.gray_text));
								mGetVerifyCode.setClickable(false);
								--countdownRemaining;
							}
						}
					});
				}
			};
		}
		countdownTimer.schedule(countdownTask, 0, 1000);
	}

	@Override
	public void stopCountdown() {
		mGetVerifyCode.setText(getString(R.string.getVerifyCode));
		mGetVerifyCode.setTextColor(getResources().getColor(R.color.black));
		mGetVerifyCode.setClickable(true);

		if (countdownTask != null) {
			countdownTask.cancel();
		}
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		// A cancelled Timer or TimerTask cannot be scheduled again, so nulling both makes the next
		// startCountdown build new ones.
		countdownTimer = null;
		countdownTask = null;
	}

	@Override
	public void focusVerifyCode() {
		if (mEditVerifyCode != null) {
			mEditVerifyCode.requestFocus();
		}
	}

	@Override
	public void onVerifyResult(boolean result, String verifiedPhone) {
		// Stores the verified number first so checkInput can reject it as the new
		// number.
		newPhoneNumber = verifiedPhone;
		// The countdown is reset on both outcomes so the get-code button is usable for the next
		// step.
		stopCountdown();
		// true means the old number passed its check: the screen switches to bind mode with empty
		// fields for the new number.
		if (result) {
			isBindMode = true;
			mEditPhoneNum.getText().clear();
			mEditPhoneNum.setHint(getString(R.string.hint_new_phone_number));
			mEditPhoneNum.setEnabled(true);
			mEditPhoneNum.requestFocus();
			mEditVerifyCode.getText().clear();
			mEditVerifyCode.setHint(getString(R.string.input_verifyCode));
			mBtnOk.setText(getString(R.string.ok));
			mTitleBar.setTitle(getString(R.string.bindPhone));
		}else {
			// false keeps the screen in change mode, with the intent's number still used for
			// requests.
			isBindMode = false;
			mBtnOk.setText(getString(R.string.next_step));
			mTitleBar.setTitle(getString(R.string.modifyPhone));
		}
	}

	@Override
	public void showMessage(String message, int type, int duration) {
		// The snackbar is anchored on the window's decor view; style and duration pass through
		// unchanged, with 1 used for success notices and 2 for errors throughout.
		DLSnackbar.make(getWindow().getDecorView(), message, duration).setPreDefinedStyle(type).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinding dismisses the loading dialog and cancels any request still in flight.
		if (presenter != null) {
			presenter.unbind();
		}
	}

	@Override
	public void onDataRefresh(int status) {

	}
}
