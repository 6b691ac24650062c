/*
 * Holds the user name, session token and push tag from the login reply; they are read-only once
 * parsed.
 */
package com.lornelia.cloud.bean;

/**
 * Reply data of login_app.
 */
public class LoginBean {
    private String uname;
    private String token;
    private String push_tag;

    public String getUname() {
        return uname;
    }

    public String getToken() {
        return token;
    }

    public String getPush_tag() {
        return push_tag;
    }
}
