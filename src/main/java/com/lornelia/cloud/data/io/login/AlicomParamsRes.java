/*
 * A ResponseBean for the carrier login setup reply. It adds an int code beside the inherited
 * success flag, and its DataBean carries four vendor strings exposed only through getters.
 */
package com.lornelia.cloud.data.io.login;

import com.lornelia.cloud.data.io.ResponseBean;

/**
 * Reply of mobile_login_init: the carrier SDK's vendor config.
 */
public class AlicomParamsRes extends ResponseBean<AlicomParamsRes.DataBean> {
    /**
     * A status code kept in this subclass, apart from the isSuccess flag in ResponseBean.
     */
    private int code;

    public int getCode() {
        return code;
    }

    /** Vendor config. */
    public static class DataBean {
        private String keyParam;
        private String vendorAccessId;
        private String vendorAccessSecret;
        private String vendorKey;

        public String getKeyParam() {
            return keyParam;
        }

        public String getVendorAccessId() {
            return vendorAccessId;
        }

        public String getVendorAccessSecret() {
            return vendorAccessSecret;
        }

        public String getVendorKey() {
            return vendorKey;
        }
    }
}
