package com.lornelia.cloud.api.callback;

import com.lornelia.cloud.data.io.login.WechatUserInfoRes;

/**
 * 微信用户信息Callback
 */
public interface WechatUserInfoCallback {

    /**
     * 微信用户信息
     */
    void onResult(boolean state, WechatUserInfoRes data, String errMsg);

}
