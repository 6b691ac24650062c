package com.lornelia.cloud.bean;

/**
 * One function entry of a service page and its click action.
 */
public class ServiceInfoFun {
    /**
     * click_type decides how click_url is used.
     */
    private String click_type;
    private String click_url;
    private String title;

    public String getClick_type() {
        return click_type;
    }

    public String getClick_url() {
        return click_url;
    }

    public String getTitle() {
        return title;
    }
}
