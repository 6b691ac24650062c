package com.lornelia.cloud.data.io.login;

/**
 * "data" of a QQ or WeChat login, with the phone and code when one is bound.
 */
public class QQOrWechatLoginReq {
    /**
     * mobile and yzm_code stay null unless a phone is bound.
     */
    private String mobile;
    private String openid;
    /**
     * A String here, unlike the int platform in QQOrWechatBindReq.
     */
    private String platform;
    private String yzm_code;
    private String userInfo;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setYzm_code(String yzm_code) {
        this.yzm_code = yzm_code;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }
}
