/*
 * Presenter that requests a verification code for a phone number and returns the outcome to the
 * view. sendVerificationCode shows loading and starts the request. The shared callback hides
 * loading and passes the result and tip to the view, but only while the view is active.
 */
package com.lornelia.cloud.app.quicklogin.verificationcodelogin;

import com.lornelia.cloud.api.callback.ResultCallback;
import com.lornelia.cloud.api.verification.VerificationApi;
import com.lornelia.cloud.core.mvp.View2;

import retrofit2.Call;

public class VerificationCodePresenterImpl implements VerificationCodeLoginContract.VerificationCodePresenter {
    private VerificationCodeLoginContract.VerificationCodeView view;
    private VerificationApi api = new VerificationApi();
    private Call request;
    private ResultCallback callback;

    public VerificationCodePresenterImpl(VerificationCodeLoginContract.VerificationCodeView view) {
        this.view = view;
        this.view.setPresenter(this);

        callback = new ResultCallback() {
            @Override
            public void onResult(boolean result, String tip) {
                if (VerificationCodePresenterImpl.this.view.isActive()) {
                    VerificationCodePresenterImpl.this.view.hideLoading();
                    VerificationCodePresenterImpl.this.view.onSendCodeResult(result, tip);
                }
            }
        };
    }

    @Override
    public void bind() {

    }

    @Override
    public void sendVerificationCode(String phoneNumber) {
        view.showLoading("");
        // The returned Call is kept so unbind can cancel it; each new send replaces the previous
        // reference.
        request = api.verifyPassword(phoneNumber, callback);
    }

    @Override
    public View2 getView() {
        return view;
    }

    @Override
    public void unbind() {
        // Cancels the stored request, if any, and clears the callback field.
        if (request != null) {
            request.cancel();
        }

        if (callback != null) {
            callback = null;
        }
    }
}
