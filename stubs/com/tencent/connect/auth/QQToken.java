// Stand-in for the Tencent QQ Open SDK's session: app id, openid and access token with expiry.
package com.tencent.connect.auth;

public class QQToken {
    private final String appId;
    private String accessToken;
    private String openId;
    private long expireAt;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public void setAccessToken(String accessToken, String expiresInSeconds) {
        this.accessToken = accessToken;
        expireAt = System.currentTimeMillis() + Long.parseLong(expiresInSeconds) * 1000;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAppId() {
        return appId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null && System.currentTimeMillis() < expireAt;
    }
}
