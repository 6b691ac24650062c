/*
 * Collects a phone number for one-key login and hands it to a listener supplied by the host once
 * it passes validation. newInstance stores an optional starting number in the fragment arguments.
 * onViewCreated prefills the field from them, wires the submit button and sets the quick-login
 * options, using the activity as their listener when it implements OnQuickLoginListener. A click
 * on submit builds a new ValidatorChain, and the number reaches OnPhoneNumberListener only through
 * that chain's success action.
 */
package com.lornelia.cloud.app.quicklogin.onekeylogin;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lornelia.cloud.R;
import com.lornelia.cloud.core.Callback2;
import com.lornelia.cloud.core.SuccessAction;
import com.lornelia.cloud.core.base.BaseFragment;
import com.lornelia.cloud.core.validator.ValidatorChain;
import com.lornelia.cloud.core.validator.Validators;
import com.lornelia.cloud.wiget.view.QuickLoginView;

public class OneKeyLoginFragment extends BaseFragment implements View.OnClickListener {
    @BindView(R.id.et_frag_one_key_login_input_phone_number)
    EditText mEtInputPhoneNumber;
    @BindView(R.id.tv_frag_one_key_login_send_verification_code)
    TextView mTvFinish;
    @BindView(R.id.quick_login_one_key)
    QuickLoginView mQuickLoginView;

    /**
     * Set from outside by setPhoneNumberListener; while it is null, a submission that passes
     * validation is silently dropped.
     */
    private OnPhoneNumberListener phoneNumberListener;

    private static final String PHONE_NUMBER_KEY = "KEY_PHONE_NUMBER";



    /**
     * 惯例 用这个方法进行对象的构造
     */
    public static OneKeyLoginFragment newInstance(String phoneNumber) {
        // Passing the number in the arguments Bundle rather than a constructor lets the framework
        // restore it when it recreates the fragment.
        OneKeyLoginFragment oneKeyLoginFragment = new OneKeyLoginFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PHONE_NUMBER_KEY, phoneNumber);
        oneKeyLoginFragment.setArguments(bundle);
        return oneKeyLoginFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_one_key_login, container, false);

        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            String phoneNumber = getArguments().getString(PHONE_NUMBER_KEY);

            // Only a non-empty, all-digit value is prefilled, so null or something like "12-34"
            // leaves the field blank.
            if (!TextUtils.isEmpty(phoneNumber) && TextUtils.isDigitsOnly(phoneNumber)) {
                mEtInputPhoneNumber.setText(phoneNumber);
            }
        }

        mTvFinish.setOnClickListener(this);

        // The password screen makes the same call with only the first flag true; here the second
        // flag is true as well.
        mQuickLoginView.updateLoginOptions(true, true, false, false);

        // When the activity does not implement OnQuickLoginListener, this fragment gives the
        // quick-login view no listener.
        if (isAdded() && getActivity() != null) {
            if (getActivity() instanceof QuickLoginView.OnQuickLoginListener) {
                mQuickLoginView.setOnQuickLoginListener((QuickLoginView.OnQuickLoginListener) getActivity());
            }
        }
    }

    public void setPhoneNumberListener(OnPhoneNumberListener listener) {
        phoneNumberListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.equals(mTvFinish)) {
            submitPhoneLogin(v);
        }
    }

    private void submitPhoneLogin(View v) {
        ValidatorChain vc = new ValidatorChain();


        // Together with the max-length rule below, this requires exactly 11 characters: 10 fails
        // here, 12 fails there, and both report the same input_phoneNum message.
        vc.addRule(Validators.minLength(mEtInputPhoneNumber.getText(), 11, v.getContext().getString(R.string.input_phoneNum), new Callback2<String>() {
            @Override
            public void onResult(String error) {
                showSnackbar(error, 2, -1);
            }
        }));
        vc.addRule(Validators.maxLength(mEtInputPhoneNumber.getText(), 11, v.getContext().getString(R.string.input_phoneNum), new Callback2<String>() {
            @Override
            public void onResult(String error) {
                showSnackbar(error, 2, -1);
            }
        }));

        vc.validate(new SuccessAction() {
            @Override
            public void onSuccess() {
                // The text is read again at success time and passed on as typed.
                if (phoneNumberListener != null) {
                    phoneNumberListener.onPhoneNumberSubmitted(mEtInputPhoneNumber.getText().toString());
                }
            }
        });
    }

    public interface OnPhoneNumberListener {
        void onPhoneNumberSubmitted(String phoneNumber);
    }
}
