package com.lornelia.cloud.bean;

/**
 * The popup ad of a service page.
 */
public class ServiceInfoAd {
    private String pic_url;
    /**
     * click_url is the target of the popup picture in pic_url.
     */
    private String click_url;

    public String getPic_url() {
        return pic_url;
    }

    public String getClick_url() {
        return click_url;
    }
}
