/*
 * Defines the two sides of the account-binding screen: the Presenter runs the user-info, bind,
 * unbind and WeChat profile requests, and the View2 receives each result with a success flag and a
 * message.
 */
package com.lornelia.cloud.app.accountbinding;

import com.lornelia.cloud.data.io.accountbinding.UserInfoRes;
import com.lornelia.cloud.data.io.login.WechatUserInfoRes;

public interface AccountBindingContract {
    interface Presenter extends com.lornelia.cloud.core.mvp.Presenter {
        void fetchWechatUserInfo(String accessCode);

        void unbindAccount(String platform, String userName, String password);

        /**
         * The platform code travels apart from data, which is the serialized bind request, and is
         * echoed back in onBindResult.
         */
        void bindAccount(String platform, String userName, String password, String data);

        void loadUserInfo(String phoneNumber, String password, String openToken, boolean wantErrMsg);
    }

    interface View2 extends com.lornelia.cloud.core.mvp.View2<Presenter> {
        void showMessage(String message, int preDefinedStyle, int duration);
        void onBindResult(String platform, boolean isSuccess, String message);

        void onUserInfo(boolean isSuccess, UserInfoRes userInfoRes, String message);

        void onWechatUserInfo(boolean isSuccess, WechatUserInfoRes userInfoRes, String message);

        void onUnbindResult(String platform, boolean isSuccess, String message);
    }
}
