/*
 * Reports state, a repeat flag and a message, or delivers a UserInfo object.
 */
package com.lornelia.cloud.api.callback;

import com.lornelia.cloud.bean.UserInfo;

public interface UserInfoUpdateCallback {

    void onResult(boolean state, boolean repeat, String msg);

    void onUserInfo(UserInfo userInfo);
}
