/*
 * Read-only holder of a WeChat error code, kept as a String, and its message.
 */
package com.lornelia.cloud.data.io.login;

/**
 * WeChat error reply.
 */
public class WechatErrorRes {
    private String errcode;
    private String errmsg;

    public String getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
