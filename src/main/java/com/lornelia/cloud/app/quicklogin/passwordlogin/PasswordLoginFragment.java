/*
 * Shows the phone-and-password login form and acts as the MVP view for PasswordLoginPresenter.
 * onViewCreated prefills the phone number from the arguments, wires the click and
 * password-visibility listeners, and creates the presenter, whose constructor hands itself back
 * through setPresenter. A login click checks both fields, shows the loading overlay, hides the
 * keyboard and asks the presenter to log in. The presenter later calls hideLoading, showSnackbar
 * or navigateToHome, and only after isActive returns true. The forgot-password link goes to
 * whatever OnForgetPasswordListener the host has set.
 */
package com.lornelia.cloud.app.quicklogin.passwordlogin;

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
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lornelia.cloud.R;
import com.lornelia.cloud.app.home.HomePageActivity;
import com.lornelia.cloud.core.Callback2;
import com.lornelia.cloud.core.SuccessAction;
import com.lornelia.cloud.core.base.BaseFragment;
import com.lornelia.cloud.core.validator.ValidatorChain;
import com.lornelia.cloud.core.validator.Validators;
import com.lornelia.cloud.wiget.view.QuickLoginView;

public class PasswordLoginFragment extends BaseFragment implements View.OnClickListener,
        PasswordLoginContract.View2{
    @BindView(R.id.et_input_phone_number)
    EditText mEtPhoneNumber;
    @BindView(R.id.et_input_password)
    EditText mEtPassword;
    @BindView(R.id.toggle_btn_password)
    ToggleButton mToggleButtonSwitchPassword;
    @BindView(R.id.tv_fragment_password_login)
    TextView mTvLogin;
    @BindView(R.id.tv_forget_password)
    TextView mTvForgetPassword;
    @BindView(R.id.quick_login_password)
    QuickLoginView mQuickLoginView;
    @BindView(R.id.frame_password_login_loading)
    FrameLayout mLoadingView;

    /**
     * Supplied by the host through setOnForgetPasswordListener; while null, the forgot-password
     * link does nothing.
     */
    private OnForgetPasswordListener forgetPasswordListener;
    private static final String PHONE_NUMBER_KEY = "KEY_PHONE_NUMBER";
    /**
     * 惯例 用这个方法进行对象的构造
     */
    public static PasswordLoginFragment newInstance(String phoneNumber) {
        PasswordLoginFragment passwordLoginFragment = new PasswordLoginFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PHONE_NUMBER_KEY, phoneNumber);
        passwordLoginFragment.setArguments(bundle);
        return passwordLoginFragment;
    }

    /**
     * Assigned only through setPresenter, which PasswordLoginPresenter's constructor calls during
     * onViewCreated; login and onDestroy depend on it.
     */
    private PasswordLoginContract.Presenter presenter;

    @Override
    public void hideLoading() {
        // Besides the base class's own loading handling, the overlay frame in the layout is
        // toggled: hidden here, shown in showLoading.
        super.hideLoading();
        mLoadingView.setVisibility(View.GONE);
    }

    @Override
    public void showLoading(String msg) {
        super.showLoading(msg);
        mLoadingView.setVisibility(View.VISIBLE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_password_login, container, false);

        ButterKnife.bind(this, view);
        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            String phoneNumber = getArguments().getString(PHONE_NUMBER_KEY);

            // Any non-empty value is prefilled, with no digit check, and the cursor is placed
            // after the last character.
            if (!TextUtils.isEmpty(phoneNumber)) {
                mEtPhoneNumber.setText(phoneNumber);
                mEtPhoneNumber.setSelection(mEtPhoneNumber.getText().length());
            }
        }

        mQuickLoginView.updateLoginOptions(true,false,false,false);

        // isActive needs the fragment added and its activity present and not finishing; only then
        // is the activity tried as the quick-login listener.
        if (isActive()) {
            if (getActivity() instanceof QuickLoginView.OnQuickLoginListener) {
                mQuickLoginView.setOnQuickLoginListener((QuickLoginView.OnQuickLoginListener) getActivity());
            }
        }

        mTvForgetPassword.setOnClickListener(this);
        mTvLogin.setOnClickListener(this);

        mToggleButtonSwitchPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked switches to the visible-password variation, and unchecked restores
                // masked text input; either way the cursor is put back at the end of the text.
                if (isChecked) {
                    mEtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                }else{
                    mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                }
                mEtPassword.setSelection(mEtPassword.getText().length());

            }
        });

        // This local variable shadows the field, but the field is still set because the
        // presenter's constructor calls setPresenter(this).
        PasswordLoginContract.Presenter presenter = new PasswordLoginPresenter(this);
        presenter.bind();

        setUserVisibleHint(true);
    }

    /**
     * Left empty, so visibility changes reported by BaseFragment trigger no work on this screen.
     */
    @Override
    protected void onUserVisibleChanged(boolean isVisibleToUser) {

    }

    @Override
    public void onClick(View v) {
        if (v.equals(mTvForgetPassword)) {
            if (forgetPasswordListener != null) {
                forgetPasswordListener.onForgetPassword();
            }
        }else if (v.equals(mTvLogin)) {
            // A new chain per click; both rules are minLength checks with a limit of 1, and the
            // phone field's failure shows the input_userName text as a snackbar.
            ValidatorChain vc = new ValidatorChain();

            String phoneNumberErrorMsg = v.getResources().getString(R.string.input_userName);
            String passwordErrorMsg = v.getResources().getString(R.string.input_userPsw);

            vc.addRule(Validators.minLength(mEtPhoneNumber.getText(), 1, phoneNumberErrorMsg, new Callback2<String>() {
                @Override
                public void onResult(String error) {
                    PasswordLoginFragment.this.showSnackbar(error, 2, -1);
                }
            }));

            vc.addRule(Validators.minLength(mEtPassword.getText(), 1, passwordErrorMsg, new Callback2<String>() {
                @Override
                public void onResult(String error) {
                    PasswordLoginFragment.this.showSnackbar(error, 2, -1);
                }
            }));

            vc.validate(new SuccessAction() {
                @Override
                public void onSuccess() {
                    // Reached only from the chain's success action; both values are read as they
                    // stand at that moment.
                    login(mEtPhoneNumber.getText().toString(), mEtPassword.getText().toString());
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding the presenter is tied to fragment destruction, not to destruction of the view.
        presenter.unbind();
    }

    /**
     * The loading overlay stays up until the presenter calls hideLoading when the result comes
     * in.
     */
    private void login(String phoneNumber, String password) {
        showLoading("");
        hideSoftInput();
        presenter.login(phoneNumber, password);
    }

    public void setOnForgetPasswordListener(OnForgetPasswordListener forgetPasswordListener) {
        this.forgetPasswordListener = forgetPasswordListener;
    }

    public interface OnForgetPasswordListener {
        void onForgetPassword();
    }

    @Override
    public void setPresenter(PasswordLoginContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void navigateToHome(boolean isSuccess) {
        // Does nothing for a false flag or without a context. On success it starts
        // HomePageActivity with FLAG_ACTIVITY_CLEAR_TOP, which removes activities above an
        // existing HomePageActivity in the task. It marks the launch as coming from the login page
        // and finishes the hosting activity, so Back does not return to this form.
        if (getContext() != null) {
            if (isSuccess) {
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
        // The presenter checks this before touching the view, so results that arrive after the
        // fragment is detached or while its activity is finishing are ignored.
        return isAdded() && getActivity() != null && !getActivity().isFinishing();
    }
}
