package com.lornelia.cloud.api.callback;

import com.lornelia.cloud.data.io.accountbinding.UserInfoRes;

/**
 * 用户信息Callback
 */
public interface UserInfoCallback {

    /**
     * 用户信息
     */
    void onUserInfoResult(boolean isSuccess, UserInfoRes data, String msg);

}
