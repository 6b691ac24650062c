/*
 * Lets a user set a new password for a phone number by confirming a verification code. The number
 * comes from the fragment arguments. onViewCreated shows it masked, wires the buttons and password
 * toggle, creates ResetPasswordPresenter and at once asks it to send a code. A successful
 * onSendCodeResult starts a 60-second Timer countdown that keeps the send button disabled, and
 * navigateToHome handles the reset result. The countdown shares its timer, task and seconds fields
 * with cancelCountdown, which onDestroy also calls.
 */
package com.lornelia.cloud.app.quicklogin.resetpassword;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lornelia.cloud.R;
import com.lornelia.cloud.app.home.HomePageActivity;
import com.lornelia.cloud.core.Callback2;
import com.lornelia.cloud.core.SuccessAction;
import com.lornelia.cloud.core.base.BaseFragment;
import com.lornelia.cloud.core.common.component.statusbar.StatusBarUtil;
import com.lornelia.cloud.core.validator.ValidatorChain;
import com.lornelia.cloud.core.validator.Validators;

import java.util.Timer;
import java.util.TimerTask;

public class ResetPasswordFragment extends BaseFragment implements View.OnClickListener, ResetPasswordContract.View2 {
    @BindView(R.id.tv_fragment_reset_password_phone_number)
    TextView mTvPhoneNumber;
    @BindView(R.id.et_fragment_reset_password_verification)
    EditText mEtVerificationCode;
    @BindView(R.id.et_fragment_reset_password)
    EditText mEtResetPassword;
    @BindView(R.id.toggle_btn_reset_password_ask)
    ToggleButton mTbResetPassword;
    @BindView(R.id.tv_fragment_reset_password_send_verification)
    TextView mTvSendVerification;
    @BindView(R.id.tv_fragment_reset_finish)
    TextView mTvFinish;
    @BindView(R.id.ll_fragment_reset_password_back)
    LinearLayout mLlback;
    @BindView(R.id.frame_password_reset_loading)
    FrameLayout mLoadingView;

    /**
     * Set by the host through setOnBackListener; without one, the back row does nothing.
     */
    private OnBackListener backListener;

    private static final String PHONE_NUMBER_KEY = "KEY_PHONE_NUMBER";

    private ResetPasswordContract.Presenter presenter;

    public static ResetPasswordFragment newInstance(String phoneNumber) {
        ResetPasswordFragment resetPasswordFragment = new ResetPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PHONE_NUMBER_KEY, phoneNumber);
        resetPasswordFragment.setArguments(bundle);
        return resetPasswordFragment;
    }

    /**
     * Read once from the arguments in onViewCreated and reused for every send-code and reset call;
     * it stays null if there were no arguments.
     */
    private String phoneNumber;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reset_password, container, false);

        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        if (getArguments() != null) {
            phoneNumber = getArguments().getString(PHONE_NUMBER_KEY);
        }

        // Only an 11-character number is masked, keeping the first three and last three
        // characters, so "12345678901" becomes "123*****901"; any other length leaves the label
        // unchanged.
        if (!TextUtils.isEmpty(phoneNumber)) {
            if (phoneNumber.length() == 11) {
                String maskedNumber = phoneNumber.substring(0, 3) + "*****" + phoneNumber.substring(8);
                mTvPhoneNumber.setText(String.format(view.getContext().getString(R.string.verify_phone_pre), maskedNumber));
            }
        }

        mTbResetPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same toggle as the login screen: checked shows the password, unchecked masks it,
                // and the cursor goes back to the end.
                if (isChecked) {
                    mEtResetPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                }else{
                    mEtResetPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                }
                mEtResetPassword.setSelection(mEtResetPassword.getText().length());
            }
        });

        mTvFinish.setOnClickListener(this);

        mLlback.setOnClickListener(this);

        // The back row's top margin comes from px60 when StatusBarUtil reports status bar mode
        // support and from px30 otherwise; the left margin is px15, and right and bottom are zero.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mLlback.getLayoutParams();
        int top;
        if(StatusBarUtil.isStatusBarModeSupported()){
            top = mLlback.getResources().getDimensionPixelSize(R.dimen.px60);
        }else{
            top = mLlback.getResources().getDimensionPixelSize(R.dimen.px30);
        }

        lp.setMargins(mLlback.getResources().getDimensionPixelSize(R.dimen.px15),
                top
                , 0, 0);

        mTvSendVerification.setOnClickListener(this);

        presenter = new ResetPasswordPresenter(this);
        presenter.bind();

        // A code is requested as soon as the view is created, before the user touches the send
        // button.
        presenter.sendVerificationCode(phoneNumber);
    }

    @Override
    public void showLoading(String msg) {
        super.showLoading(msg);
        mLoadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        mLoadingView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.unbind();

        // Stopping the countdown here keeps the timer thread from posting label updates after the
        // fragment is gone.
        cancelCountdown();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(mTvFinish)) {
            submitReset();

        } else if (v.equals(mLlback)) {
            if (backListener != null) {
                backListener.onBack();
            }
        }else if (v.equals(mTvSendVerification)) {
            // A resend uses the same stored number; while a countdown runs, the button is set
            // unclickable.
            presenter.sendVerificationCode(phoneNumber);
        }
    }

    private void submitReset() {
        ValidatorChain vc = new ValidatorChain();

        // Both inputs are minLength checks with a limit of 1. The verification-code rule is added
        // first, and each failure shows its resource message as a snackbar.
        vc.addRule(Validators.minLength(mEtVerificationCode.getText(), 1,
                mEtResetPassword.getResources().getString(R.string.input_verifyCode), new Callback2<String>() {
            @Override
            public void onResult(String error) {
                ResetPasswordFragment.this.showSnackbar(error, 2, -1);
            }
        }));
        vc.addRule(Validators.minLength(mEtResetPassword.getText(), 1,
                mEtResetPassword.getResources().getString(R.string.input_userPsw), new Callback2<String>() {
            @Override
            public void onResult(String error) {
                ResetPasswordFragment.this.showSnackbar(error, 2, -1);
            }
        }));

        vc.validate(new SuccessAction() {
            @Override
            public void onSuccess() {
                // The phone number comes from the arguments, not from an input field, and the
                // arguments go in the order number, new password, then code.
                presenter.resetPassword(phoneNumber, mEtResetPassword.getText().toString(), mEtVerificationCode.getText().toString());
            }
        });
    }

    public void setOnBackListener(OnBackListener backListener) {
        this.backListener = backListener;
    }

    public interface OnBackListener {
        void onBack();
    }
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Seconds left in the countdown: startCountdown sets it on the main thread, and the Timer's
     * own thread decrements it.
     */
    private int countdownSeconds = 60;
    @Override
    public void setPresenter(ResetPasswordContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSendCodeResult(boolean isSuccess, String msg) {
        // Nothing happens once the fragment is inactive. Success starts the countdown and shows
        // the sent message; failure makes the send button clickable again and shows the
        // presenter's message.
        if (isActive()) {
            hideLoading();
             if (isSuccess) {
                startCountdown();

                showSnackbar(getString(R.string.verifyCode_send_success), 1, -1);
            } else {
                mTvSendVerification.setClickable(true);
                showSnackbar(msg, 2, -1);
            }
        }
    }

    @Override
    public void navigateToHome(boolean isSuccess) {
        // The overlay is hidden even when isSuccess is false. Success opens HomePageActivity with
        // FLAG_ACTIVITY_CLEAR_TOP and the login-page extra, then finishes the hosting activity.
        hideLoading();
        if (isSuccess) {
            if (getContext() != null) {
                getContext().startActivity(new Intent(getContext(), HomePageActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtra("com.lornelia.cloud.activity.KEY_FROM_LOGIN_PAGE", true));
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }
    }

    @Override
    public boolean isActive() {
        return isAdded() && getActivity() != null && !getActivity().isFinishing();
    }

    private void cancelCountdown(){
        // Both fields are null-checked and then cleared, so repeated calls, or calls before any
        // countdown, do no harm.
        if(timer != null){
            timer.cancel();
            timer = null;
        }

        if(timerTask != null){
            timerTask.cancel();
            timerTask = null;
        }
    }

    private void startCountdown() {
        // The counter is reset before any running countdown is cancelled, so a second successful
        // send restarts from 60 instead of running two timers on one counter.
        mTvSendVerification.setClickable(false);
        countdownSeconds = 60;
        cancelCountdown();

        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // With the post-decrement, the tick at 0 ms sees 60, leaves 59 and shows 59. The
                // tick about 60 s later sees 0, leaves -1, stops timer and task, and restores the
                // send label.
                if (countdownSeconds-- <= 0) {
                    timer.cancel();
                    timer = null;
                    timerTask.cancel();
                    timerTask = null;
                    // Timer runs its task on a background thread, so each view change is posted to
                    // the UI thread through the view.
                    mTvSendVerification.post(new Runnable() {
                        @Override
                        public void run() {
                            mTvSendVerification.setClickable(true);
                            mTvSendVerification.setText(mTvSendVerification.getResources().getString(R.string.sendVerifyCode));
                        }
                    });
                }else {
                    mTvSendVerification.post(new Runnable() {
                        @Override
                        public void run() {
                            mTvSendVerification.setClickable(false);
                            // The count is read when this runnable runs on the UI thread and is
                            // followed by the text of the second string resource.
                            mTvSendVerification.setText(countdownSeconds + mTvSendVerification.getResources().getString(R.string.second));
                        }
                    });
                }

            }
        };
        timer.schedule(timerTask, 0, 1000);
    }
}
