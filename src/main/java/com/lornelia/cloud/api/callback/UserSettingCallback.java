package com.lornelia.cloud.api.callback;

import com.lornelia.cloud.bean.UserSettingInfo;

/**
 * 用户设置回调
 */
public interface UserSettingCallback {

    /**
     * 成功
     */
    void onSuccess(UserSettingInfo.DataBean data);

    /**
     * 失败
     */
    void onFailure(String msg);
}
