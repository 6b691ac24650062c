/*
 * Screen where the user enters an 11-character phone number, in login or non-login mode chosen by
 * a fragment argument. In login mode a valid number goes straight to the navigation listener.
 * Otherwise the presenter created in onViewCreated sends a code and reports back through
 * onSendCodeResult, which then navigates. The presenter registers itself through setPresenter, and
 * onDestroy unbinds it. The host must call setNavigationListener, because with no listener a valid
 * submit does nothing.
 */
package com.lornelia.cloud.app.quicklogin.verificationcodelogin;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lornelia.cloud.R;
import com.lornelia.cloud.core.Callback2;
import com.lornelia.cloud.core.SuccessAction;
import com.lornelia.cloud.core.base.BaseFragment;
import com.lornelia.cloud.core.common.component.statusbar.StatusBarUtil;
import com.lornelia.cloud.core.validator.ValidatorChain;
import com.lornelia.cloud.core.validator.Validators;
import com.lornelia.cloud.wiget.view.QuickLoginView;

public class VerificationCodeLoginFragment extends BaseFragment implements View.OnClickListener, VerificationCodeLoginContract.VerificationCodeView {

    private LoginNavigationListener navigationListener;
    private static final String IS_LOGIN_KEY = "KEY_VERIFICATION_IS_LOGIN";
    private static final String PHONE_NUMBER_KEY = "KEY_VERIFICATION_PHONE_NUMBER";
    private VerificationCodeLoginContract.VerificationCodePresenter presenter;
    @BindView(R.id.iv_fragment_verification_code_logo)
    ImageView mIvLogo;
    @BindView(R.id.tv_reset_password)
    TextView mTvResetPassword;
    @BindView(R.id.et_frag_verification_code_input_phone_number)
    EditText mEtInputPhoneNumber;

    @BindView(R.id.tv_frag_verification_code_send_verification_code)
    TextView mTvSendVerification;

    @BindView(R.id.frame_fragment_verification_code_loading)
    View mLoadingView;
    @BindView(R.id.quick_login_verification_code)
    QuickLoginView mQuickLoginView;
    @BindView(R.id.ll_fragment_verification_code_back)
    LinearLayout mLlBack;
    private boolean isLogin;
    private String phoneNumber;

    /**
     * Stores both values as fragment arguments, which onViewCreated reads back. If no arguments
     * are present, isLogin stays false and phoneNumber stays null.
     */
    public static VerificationCodeLoginFragment newInstance(boolean isLogin, String phoneNumber) {
        VerificationCodeLoginFragment verificationCodeLoginFragment = new VerificationCodeLoginFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_LOGIN_KEY, isLogin);
        bundle.putString(PHONE_NUMBER_KEY, phoneNumber);

        verificationCodeLoginFragment.setArguments(bundle);

        return verificationCodeLoginFragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_verification_code_login, container, false);
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            isLogin = getArguments().getBoolean(IS_LOGIN_KEY);
            phoneNumber = getArguments().getString(PHONE_NUMBER_KEY);
        }

        // Login mode labels the button with the login text; otherwise it reads as a next-step
        // button.
        String commitText = isLogin ?
                view.getContext().getString(R.string.verification_code_login_str) :
                view.getContext().getString(R.string.next_step);

        mTvSendVerification.setText(commitText);
        // Prefills only a non-empty, digits-only number, so "13800138000" is filled in but
        // "+8613800138000" is not, and moves the cursor to the end of it.
        if (!TextUtils.isEmpty(phoneNumber) && TextUtils.isDigitsOnly(phoneNumber)) {
            mEtInputPhoneNumber.setText(phoneNumber);
            mEtInputPhoneNumber.setSelection(mEtInputPhoneNumber.getText().length());
        }

        // Login mode shows the logo and the quick-login row and hides reset-password and back.
        // Non-login mode does the opposite, and back is removed with GONE rather than kept as
        // empty space.
        mTvResetPassword.setVisibility(isLogin ? View.INVISIBLE : View.VISIBLE);
        mIvLogo.setVisibility(isLogin ? View.VISIBLE : View.INVISIBLE);

        mTvSendVerification.setOnClickListener(this);

        mLlBack.setVisibility(isLogin ? View.GONE : View.VISIBLE);
        mLlBack.setOnClickListener(this);

        // Positions the back row with a left margin of px15 and a top margin (held in bottom) of
        // px30, raised to px60 when status-bar mode is supported.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mLlBack.getLayoutParams();
        int bottom = mLlBack.getResources().getDimensionPixelSize(R.dimen.px30);
        if (StatusBarUtil.isStatusBarModeSupported()) {
            bottom = mLlBack.getResources().getDimensionPixelSize(R.dimen.px60);
        }
        lp.setMargins(mLlBack.getResources().getDimensionPixelSize(R.dimen.px15), bottom, 0, 0);
        mQuickLoginView.setVisibility(isLogin ? View.VISIBLE : View.INVISIBLE);
        mQuickLoginView.updateLoginOptions(false, true, false, false);
        // getActivity() is read only while the fragment is attached and its activity is not
        // finishing. The activity becomes the quick-login listener in login mode, and null is set
        // in non-login mode.
        if (isActive()) {
            if (getActivity() instanceof QuickLoginView.OnQuickLoginListener) {
                mQuickLoginView.setOnQuickLoginListener(isLogin ? (QuickLoginView.OnQuickLoginListener) getActivity() : null);
            }
        }

        // The presenter's constructor calls setPresenter(this), so this line fills the presenter
        // field used by sendVerificationCode and onDestroy.
        new VerificationCodePresenterImpl(this).bind();
    }


    @Override
    public void showLoading(String title) {
        super.showLoading(title);

        mLoadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        super.hideLoading();

        mLoadingView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(mLlBack)) {
            if (navigationListener != null) {
                navigationListener.onBack();
            }
        } else if (v.equals(mTvSendVerification)) {
            sendVerificationCode(v);
        }
    }

    private void sendVerificationCode(View v) {

        // Requiring both a minimum and a maximum length of 11 accepts exactly 11 characters. A
        // 10-character entry fails the first rule and a 12-character one fails the second, and
        // each shows the phone-number prompt as a snackbar.
        ValidatorChain vc = new ValidatorChain();
        vc.addRule(Validators.minLength(mEtInputPhoneNumber.getText(), 11, v.getContext().getString(R.string.input_phoneNum), new Callback2<String>() {
            @Override
            public void onResult(String s) {
                showSnackbar(s, 2, -1);
            }
        }));
        vc.addRule(Validators.maxLength(mEtInputPhoneNumber.getText(), 11, v.getContext().getString(R.string.input_phoneNum), new Callback2<String>() {
            @Override
            public void onResult(String s) {
                showSnackbar(s, 2, -1);
            }
        }));
        vc.validate(new SuccessAction() {
            @Override
            public void onSuccess() {
                if (navigationListener != null) {
                    // Login mode navigates at once with isLogin true and makes no network call.
                    // Non-login mode hides the keyboard and asks the presenter for a code, and
                    // navigation waits for onSendCodeResult.
                    if (isLogin) {
                        navigationListener.goNext(mEtInputPhoneNumber.getText().toString(), true);
                    } else {
                        hideSoftInput();
                        presenter.sendVerificationCode(mEtInputPhoneNumber.getText().toString());
                    }
                }
            }
        });
    }

    public void setNavigationListener(LoginNavigationListener navigationListener) {
        this.navigationListener = navigationListener;
    }


    @Override
    public void onSendCodeResult(boolean result, String tip) {
        // On success the number currently in the field is passed on with isLogin false. On failure
        // the presenter's tip is shown as a snackbar and the screen stays put.
        if (result) {
            navigationListener.goNext(mEtInputPhoneNumber.getText().toString(), false);
        } else {
            showSnackbar(tip, 2, -1);
        }

    }

    /**
     * The presenter checks this before delivering a result, so responses that arrive after the
     * fragment is detached or while its activity is finishing are dropped.
     */
    @Override
    public boolean isActive() {
        return isAdded() && getActivity() != null && !getActivity().isFinishing();
    }

    @Override
    public void setPresenter(VerificationCodeLoginContract.VerificationCodePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding cancels any pending code request.
        this.presenter.unbind();
    }

    /**
     * Implemented by the host to handle back and to move on with the entered number; isLogin tells
     * it which mode submitted.
     */
    public interface LoginNavigationListener {
        void onBack();

        void goNext(String phoneNumber, boolean isLogin);
    }
}
