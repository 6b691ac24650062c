package com.lornelia.cloud.data.io.accountbinding;

/**
 * The platform to unbind, sent as JSON in "data".
 */
public class PlatformData {
    /**
     * There is no getter; the value only leaves in serialized form.
     */
    private String platform;

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
