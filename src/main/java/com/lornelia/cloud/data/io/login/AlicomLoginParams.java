package com.lornelia.cloud.data.io.login;

/**
 * "data" of the one-key login check: the phone and the carrier's access code.
 */
public class AlicomLoginParams {
    /**
     * Setters only: both values are written here and read only from the serialized "data".
     */
    private String mobile;
    private String accessCode;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }
}
