package com.lornelia.cloud.data.io.user;

/**
 * The logged-in (or visitor) user the websocket runs under.
 */
public class DLUserInfo {
    private String userName;
    /**
     * There is no getter, so the password cannot be read back through this class.
     */
    private String password;

    /**
     * Null until set; the manager's default user has none.
     */
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
