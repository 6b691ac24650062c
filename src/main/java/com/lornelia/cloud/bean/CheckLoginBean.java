package com.lornelia.cloud.bean;

/**
 * Decrypted reply of client_login: the session token and the web cookies' auth and salt key.
 */
public class CheckLoginBean {
    /**
     * token is the session token, and auth and saltkey serve the web cookies. Keep all three from
     * the same reply.
     */
    private String token;
    private String auth;
    private String saltkey;

    public String getToken() {
        return token;
    }

    public String getAuth() {
        return auth;
    }

    public String getSaltkey() {
        return saltkey;
    }
}
