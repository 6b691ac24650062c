/*
 * Sends the bind-phone verification code in two steps. sendVerifyCode first requests an image
 * check through sendImgCode. smsCallback then sends the SMS code, either at once or after the user
 * passes VerificationCodeDialog. Both outcomes of the send go to view.onVerifyResult. The phone
 * and bindType fields are set before the first request because the callbacks read them later.
 */
package com.lornelia.cloud.app.quicklogin.bindphonenumber;

import android.app.Activity;

import com.lornelia.cloud.api.callback.StringActionCallback;
import com.lornelia.cloud.api.callback.StringMessageCallback;
import com.lornelia.cloud.api.verification.VerificationApi;
import com.lornelia.cloud.core.dialog.VerificationCodeDialog;

import retrofit2.Call;

public class BindPhoneNumberPresenter implements BindPhoneContract.Presenter {
    private BindPhoneContract.View2 view;
    private VerificationApi verifyApi = new VerificationApi();
    private Call sendCall;
    private Call verifyCall;
    private String phone;
    private String bindType;
    private StringActionCallback smsCallback;
    private StringMessageCallback verifyCallback;

    BindPhoneNumberPresenter(final BindPhoneContract.View2 view) {
        this.view = view;
        this.view.setPresenter(this);
        smsCallback = new StringActionCallback() {
            @Override
            public void onStart(final String answer) {
                // onStart sends the SMS request straight away with the given answer, without a
                // dialog.
                verifyCall = verifyApi.sendVerifyCodeWithResult(phone, "yzm_mobile_check", answer, bindType, verifyCallback);
            }

            @Override
            public void onSuccess(final String answer) {
                if (view.isActive()) {
                    // The view's context is cast to Activity, so the view must be hosted in one.
                    final VerificationCodeDialog dialog = new VerificationCodeDialog((Activity) view.getContext());
                    dialog.setVerificationListener(new VerificationCodeDialog.OnVerificationCodeListener() {
                        @Override
                        public void onResult(boolean success) {
                            // A failed dialog check leaves the dialog open and sends nothing.
                            if (success) {
                                dialog.dismiss();
                                verifyCall = verifyApi.sendVerifyCodeWithResult(phone, "yzm_mobile_check", answer, bindType, verifyCallback);
                            }
                        }
                    });
                    dialog.show();
                }
            }

            @Override
            public void onFailure(String toastDes) {
                // -1 marks a failure before the SMS step, so the fragment shows only a snackbar.
                view.onVerifyResult(false, -1, toastDes);
            }
        };
        verifyCallback = new StringMessageCallback() {
            @Override
            public void onMessage(String msg) {
                view.onVerifyResult(true, -1, msg);
            }

            @Override
            public void onCodeMessage(int code, String msg) {
                // Server errors pass their own code through, and the fragment checks that code
                // against SPECIAL_STATUS_CODE.
                view.onVerifyResult(false, code, msg);
            }
        };
    }

    @Override
    public void sendVerifyCode(String phone, String bindType) {
        this.phone = phone;
        this.bindType = bindType;
        sendCall = verifyApi.sendImgCode(phone, "yzm_mobile_check", smsCallback);
        // Loading is shown after the request is queued and is hidden only in the fragment's
        // onVerifyResult.
        view.showLoading("");
    }

    @Override
    public com.lornelia.cloud.core.mvp.View2 getView() {
        return view;
    }

    @Override
    public void bind() {

    }

    @Override
    public void unbind() {
        if (sendCall != null) {
            sendCall.cancel();
        }
        if (verifyCall != null) {
            verifyCall.cancel();
        }
    }
}
