package com.lornelia.cloud.data.io.login;

import com.lornelia.cloud.data.io.ResponseBean;

/**
 * Reply of a login event: on success the account to log in with.
 */
public class OneKeyLoginRes extends ResponseBean<OneKeyLoginRes.DataBean> {
    /**
     * ResponseBean carries no code, so this reply declares its own.
     */
    private int code;

    public int getCode() {
        return code;
    }

    /** Account and its stored (encoded) password. */
    public static class DataBean {
        private String mobile;
        /**
         * Still encoded. Pass it on unchanged rather than treating it as plain text.
         */
        private String pwd;

        public String getMobile() {
            return mobile;
        }

        public String getPwd() {
            return pwd;
        }
    }
}
