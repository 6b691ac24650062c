package com.lornelia.cloud.bean;

/**
 * Reply of the update check (open host).
 */
public class UpdateInfo {
    /**
     * The reply's own success flag, kept apart from code and msg.
     */
    private boolean status;
    private String code;
    private String msg;
    private DataBean data;

    public boolean isStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    /** The new version; is_force "1" forces it, "2" is a silent one; url is its apk. */
    public static class DataBean {
        /**
         * is_force is text, so compare it with "1" and "2" as strings, not as numbers.
         */
        private String is_force;
        private String url;

        public String getIs_force() {
            return is_force;
        }

        public String getUrl() {
            return url;
        }
    }
}
