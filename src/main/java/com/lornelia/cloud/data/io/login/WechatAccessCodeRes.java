/*
 * Read-only holder of a WeChat access token and the openid it belongs to.
 */
package com.lornelia.cloud.data.io.login;

/**
 * WeChat access token reply.
 */
public class WechatAccessCodeRes {
    private String access_token;
    private String openid;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }
}
