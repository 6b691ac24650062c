/*
 * Declares both halves of the quick-login screen. The Presenter starts each login route: carrier
 * parameters, one-key auth, WeChat code, QQ or WeChat bind request, tourist, and phone plus code.
 * View2 receives the results, errors and snackbar requests those routes produce.
 */
package com.lornelia.cloud.app.quicklogin;

import com.lornelia.cloud.data.io.login.AlicomParamsRes;
import com.lornelia.cloud.data.io.login.QQUserInfoRes;
import com.lornelia.cloud.data.io.login.WechatUserInfoRes;

public interface QuickLoginContract {

    interface View2 extends com.lornelia.cloud.core.mvp.View2<QuickLoginContract.Presenter> {
        void showErrorSnackbar(String toStringDes);

        /**
         * 登录失败返回原因
         */
        void onLoginError(int errorCode, String msg);

        void onAlicomParamsLoaded(AlicomParamsRes resp);

        void showSnackbar(String message, int style, int duration);

        /**
         * QuickLoginPresenter fills the first argument with the phone number it stored and passes
         * empty strings for the other two.
         */
        void onNeedBindPhone(String mUnifiedOpenID, String phoneNumber, String phoneToken);

        void onQQUserInfo(boolean success, QQUserInfoRes resp, String message);

        void onLoginResult(boolean success, String message);

        void onWechatUserInfo(boolean success, WechatUserInfoRes resp, String message);

        void onLoginSuccess(String phoneNumber);

        /**
         * QuickLoginPresenter checks this before it touches the view in the phone and one-key
         * result callbacks.
         */
        boolean isActive();
    }

    interface Presenter extends com.lornelia.cloud.core.mvp.Presenter {

        void fetchAlicomParams(String mSimNumber);

        void authenticateOneKey(String mSimNumber, String token);

        void loginWechatByCode(String code);

        void oneKeyLogin(String oauth, String token);

        void loginQQOrWechat(String bindReq);

        void loginTourist();

        void loginWithPhone(final String phone, String code);
    }
}
