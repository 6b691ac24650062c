/*
 * Defines the two sides of the phone binding screen. The presenter checks a number and code and
 * talks to the server. The view shows messages and runs the resend countdown. It also switches
 * between changing the bound number and binding a new one.
 */
package com.lornelia.cloud.app.bindphone;

import com.lornelia.cloud.core.mvp.BaseView;
import com.lornelia.cloud.core.mvp.Presenter;

public interface BindPhoneContract {

    interface BindPhonePresenterContract extends Presenter {

        /**
         * 校验输入的手机号码及验证码有效性
         *
         * @param bindMode 绑定：true；修改：false;
         */
        void verifyPhone(String pno, String vcode, boolean bindMode);

        /**
         * 发送手机验证码
         *
         * @param pno          用于接收验证码的手机号码
         * @param imgCode      图形验证码
         * @param newMobile    true=绑定手机号：false=校验并修改已绑手机号
         */
        void sendVerifyCode(String pno, String imgCode, boolean newMobile);

        /**
         * Lets callbacks that arrive after a request finishes skip all view updates once the view
         * is gone.
         */
        boolean isViewAttached();
    }

    interface BindPhoneViewContract extends BaseView<BindPhonePresenterContract> {
        /**
         * 显示提示
         */
        void showMessage(String message, int style, final int length);

        /**
         * 启动执行验证码点击后的60s倒计时
         */
        void startCountdown();

        /**
         * 停止并重置验证码点击后的60s倒计时
         */
        void stopCountdown();

        /**
         * 焦点定位到验证码输入框
         */
        void focusVerifyCode();

        /**
         * 步骤校验结果
         *
         * @param result true=绑定新手机；false=修改已绑手机(当前)
         * @param verifiedPhone 已校验的手机号码
         */
        void onVerifyResult(boolean result, String verifiedPhone);
    }
}
