package com.lornelia.cloud.api.callback;

import com.lornelia.cloud.data.io.login.WechatAccessCodeRes;

/**
 * 微信token令牌Callback
 */
public interface WechatAccessCodeCallback {

    /**
     * 微信token令牌
     */
    void onResult(boolean state, WechatAccessCodeRes data, String errMsg);
}
