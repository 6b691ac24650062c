/*
 * A request body with setters only: an openid, an int platform and a user info string.
 */
package com.lornelia.cloud.data.io.login;

/**
 * "data" of binding a QQ or WeChat account.
 */
public class QQOrWechatBindReq {
    private String openid;
    /**
     * An int here, while QQOrWechatLoginReq takes the platform as a String.
     */
    private int platform;
    private String userInfo;

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }
}
