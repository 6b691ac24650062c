package com.lornelia.cloud.data.io.login;

/**
 * "data" of the code login: phone and SMS code.
 */
public class LoginUserData {
    private String mobile;
    /**
     * Set both before sending; an unset field stays null.
     */
    private String yzm_code;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setYzm_code(String yzm_code) {
        this.yzm_code = yzm_code;
    }
}
