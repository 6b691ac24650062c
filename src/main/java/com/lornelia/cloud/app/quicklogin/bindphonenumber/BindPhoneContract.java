/*
 * Pairs the bind-phone presenter, which requests a verification code for a number and bind type,
 * with the view that receives the result.
 */
package com.lornelia.cloud.app.quicklogin.bindphonenumber;

public interface BindPhoneContract {

    interface Presenter extends com.lornelia.cloud.core.mvp.Presenter {
        void sendVerifyCode(String phone, String bindType);
    }

    interface View2 extends com.lornelia.cloud.core.mvp.View2<BindPhoneContract.Presenter>{
        void onVerifyResult(boolean success, int bindErrorCode, String msg);
        boolean isActive();
    }
}
