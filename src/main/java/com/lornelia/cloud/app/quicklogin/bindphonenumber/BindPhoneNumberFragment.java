/*
 * Shows the bind-phone page and checks that the entered number is 11 characters long. It then asks
 * BindPhoneNumberPresenter to send a verification code for that number, using the bind type from
 * the fragment arguments. The presenter is created in onViewCreated, registers itself through
 * setPresenter, reports back through onVerifyResult and is unbound in onDestroy. Outcomes reach
 * the user as snackbars or a dialog. The host learns of back presses and bound numbers through
 * Listener.
 */
package com.lornelia.cloud.app.quicklogin.bindphonenumber;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lornelia.cloud.R;
import com.lornelia.cloud.api.verification.VerificationApi;
import com.lornelia.cloud.core.Callback2;
import com.lornelia.cloud.core.SuccessAction;
import com.lornelia.cloud.core.base.BaseFragment;
import com.lornelia.cloud.core.common.component.statusbar.StatusBarUtil;
import com.lornelia.cloud.core.validator.ValidatorChain;
import com.lornelia.cloud.core.validator.Validators;
import com.lornelia.cloud.wiget.dialog.MessageDialog2;

/**
 * 手机号绑定
 */
public class BindPhoneNumberFragment extends BaseFragment implements View.OnClickListener, BindPhoneContract.View2 {
    @BindView(R.id.et_frag_input_bind_phone)
    EditText mEtInputPhoneNumber;
    @BindView(R.id.tv_frag_input_bind_phone_send_verification_code)
    TextView mTvSendVerification;
    @BindView(R.id.ll_fragment_input_bind_phone_back)
    LinearLayout mLlBack;
    @BindView(R.id.frame_fragment_intput_phone_loading)
    FrameLayout mLoadingView;

    /**
     * Set by the host through setListener; while it is null, back presses and bound numbers are
     * dropped.
     */
    public Listener listener;

    private BindPhoneContract.Presenter presenter;
    private static final String BIND_TYPE_KEY = "KEY_BIND_TYPE";
    private String bindType;

    /**
     * The bind type travels in the arguments bundle and is read back in onViewCreated.
     */
    public static BindPhoneNumberFragment newInstance(String bindType) {
        BindPhoneNumberFragment fragment = new BindPhoneNumberFragment();
        Bundle bundle = new Bundle();
        bundle.putString(BIND_TYPE_KEY, bindType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_input_bind_phone, container, false);
        ButterKnife.bind(this, contentView);
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Creating the presenter is enough: its constructor calls setPresenter, which fills the
        // presenter field before any click can reach requestVerificationCode.
        new BindPhoneNumberPresenter(this);
        if (getArguments() != null) {
            // Without arguments, bindType stays null and is passed on to the presenter as null.
            bindType = getArguments().getString(BIND_TYPE_KEY);
        }
        mTvSendVerification.setOnClickListener(this);
        mLlBack.setOnClickListener(this);
        // 返回键的上边距适配
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mLlBack.getLayoutParams();
        // The back button sits lower (px60) when the status bar mode is supported and higher
        // (px30) otherwise, with a px15 left margin in both cases.
        int marginTop;
        if (StatusBarUtil.isStatusBarModeSupported()) {
            marginTop = mLlBack.getResources().getDimensionPixelSize(R.dimen.px60);
        } else {
            marginTop = mLlBack.getResources().getDimensionPixelSize(R.dimen.px30);
        }
        layoutParams.setMargins(mLlBack.getResources().getDimensionPixelSize(R.dimen.px15),
                marginTop,
                0,
                0);
    }

    @Override
    public void showLoading(String loadingMessage) {
        super.showLoading(loadingMessage);
        // Besides the base loading, this shows the page's own loading overlay, which hideLoading
        // hides again.
        mLoadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        mLoadingView.setVisibility(View.GONE);
    }

    @Override
    public void setPresenter(BindPhoneContract.Presenter presenter) {
        this.presenter = presenter;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(final View view) {
        if (view.equals(mLlBack)) {
            if (listener != null) {
                listener.onBack();
            }
        } else if (view.equals(mTvSendVerification)) {
            hideSoftInput();
            requestVerificationCode(view);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.unbind();
        }
    }

    private void requestVerificationCode(final View view) {
        ValidatorChain chain = new ValidatorChain();
        // Setting both the minimum and the maximum length to 11 requires exactly 11 characters. A
        // 10-digit entry fails the first rule and shows input_phoneNum as a snackbar in style 2,
        // the failure style used in onVerifyResult.
        chain.addRule(Validators.minLength(mEtInputPhoneNumber.getText(), 11, view.getContext().getString(R.string.input_phoneNum), new Callback2<String>() {
            @Override
            public void onResult(String msg) {
                showSnackbar(msg, 2, -1);
            }
        }));
        chain.addRule(Validators.maxLength(mEtInputPhoneNumber.getText(), 11, view.getContext().getString(R.string.input_phoneNum), new Callback2<String>() {
            @Override
            public void onResult(String msg) {
                showSnackbar(msg, 2, -1);
            }
        }));
        chain.validate(new SuccessAction() {
            @Override
            public void onSuccess() {
                // The text is read again here, untrimmed, when the chain passes.
                presenter.sendVerifyCode(mEtInputPhoneNumber.getText().toString(), bindType);
            }
        });
    }

    @Override
    public boolean isActive() {
        // True only while the fragment is attached to an activity; the presenter checks this
        // before opening its code dialog.
        return isAdded() && getActivity() != null;
    }

    @Override
    public void onVerifyResult(boolean success, int bindErrorCode, String msg) {
        // Loading ends for every result, whichever branch follows.
        hideLoading();
        // SPECIAL_STATUS_CODE shows a blocking dialog instead of a snackbar and never calls onPhoneBound.
        if (bindErrorCode == VerificationApi.SPECIAL_STATUS_CODE) {
            showErrorDialog(msg);
        } else {
            // The presenter uses -1 both for a successful send (success true) and for a failure
            // before the SMS step. A success therefore calls onPhoneBound, while a -1 failure only
            // shows a snackbar. A failure carrying a server code, for example 2, still calls
            // onPhoneBound.
            if ((bindErrorCode != -1 || success) && listener != null) {
                String phoneNum = "";
                // An empty field gives an empty string; otherwise the number is trimmed.
                if (!TextUtils.isEmpty(mEtInputPhoneNumber.getText())) {
                    phoneNum = mEtInputPhoneNumber.getText().toString().trim();
                }
                listener.onPhoneBound(phoneNum);
            }
            // Snackbar style 1 marks success and style 2 marks failure; the duration is -1 in both
            // cases.
            showSnackbar(msg, success ? 1 : 2, -1);
        }
    }

    private void showErrorDialog(String msg) {
        // No dialog is shown once the fragment has lost its activity.
        if (getActivity() != null) {
            MessageDialog2 dialog = new MessageDialog2(getActivity());
            dialog.setTitle(getString(R.string.bind_phone_number_title));
            dialog.setMessage(msg);
            dialog.show();
        }
    }

    /**
     * Implemented by the host page to leave this step or to continue with the bound number.
     */
    public interface Listener {
        void onBack();

        void onPhoneBound(String phone);
    }
}
