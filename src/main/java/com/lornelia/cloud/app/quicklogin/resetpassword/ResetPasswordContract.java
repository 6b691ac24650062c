/*
 * Pairs a reset-password view, which shows messages, send-code results and navigation home, with a
 * presenter that requests a verification code and submits a new password with it.
 */
package com.lornelia.cloud.app.quicklogin.resetpassword;

public interface ResetPasswordContract {
    interface View2 extends com.lornelia.cloud.core.mvp.View2<Presenter> {
        void showSnackbar(String msg,int type, int duration);

        void navigateToHome(boolean isSuccess);

        void onSendCodeResult(boolean isSuccess, String msg);

        boolean isActive();
    }

    interface Presenter extends com.lornelia.cloud.core.mvp.Presenter {
        void sendVerificationCode(String phoneNumber);

        void resetPassword(String phoneNumber, String password, String verifyCode);
    }

}
