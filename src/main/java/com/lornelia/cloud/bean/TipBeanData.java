package com.lornelia.cloud.bean;

/**
 * Decrypted prompt of a service page: the page to open and the user's vip status.
 */
public class TipBeanData {
    private String url;
    private String title;
    /**
     * An int has no null, so a missing vip_status reads as 0.
     */
    private int vip_status;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public int getVip_status() {
        return vip_status;
    }
}
