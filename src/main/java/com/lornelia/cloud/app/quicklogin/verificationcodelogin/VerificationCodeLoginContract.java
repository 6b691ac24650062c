/*
 * Defines the view and presenter pair for requesting a verification code. The presenter takes a
 * phone number, and the view gets back success or a failure tip and reports whether it is still
 * active.
 */
package com.lornelia.cloud.app.quicklogin.verificationcodelogin;

import com.lornelia.cloud.core.mvp.Presenter;
import com.lornelia.cloud.core.mvp.View2;

public interface VerificationCodeLoginContract {

    interface VerificationCodeView extends View2<VerificationCodePresenter> {
        /**
         * @param result true 成功，false 失败
         * @param tip    失败原因
         */
        void onSendCodeResult(boolean result, String tip);

        /**
         * @return 该页面是否处于活动状态
         */
        boolean isActive();
    }

    interface VerificationCodePresenter extends Presenter {
        void sendVerificationCode(String phoneNumber);
    }
}
