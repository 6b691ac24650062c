/*
 * Read-only holder of a WeChat user's unionid and nickname; only these two fields are mapped.
 */
package com.lornelia.cloud.data.io.login;

/**
 * WeChat user info reply.
 */
public class WechatUserInfoRes {
    private String unionid;
    private String nickname;

    public String getUnionid() {
        return unionid;
    }

    public String getNickname() {
        return nickname;
    }
}
