/*
 * Pairs a presenter that requests verification codes and submits password resets with a view that
 * runs a countdown and shows snackbar messages.
 */
package com.lornelia.cloud.app.changepwd;

import java.util.Map;

public interface ChangePwdContract {

    interface Presenter extends com.lornelia.cloud.core.mvp.Presenter {

        //发送验证码,重置密码
        void sendVerifyCode(String phoneNum, String imageCode);

        /**
         * The contract fixes no key names for params.
         */
        void resetPassword(Map<String, String> params);
    }

    interface View2 extends com.lornelia.cloud.core.mvp.View2<Presenter> {

        // 开始倒计时 ，一分钟
        void startCountdown();

        // 停止倒计时
        void stopCountDown();

        /**
         * The contract gives type and duration no fixed meanings.
         */
        void showSnackbar(String msg, int type, int duration);
    }

}
