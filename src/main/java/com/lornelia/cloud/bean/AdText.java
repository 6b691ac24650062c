package com.lornelia.cloud.bean;

/**
 * One line of the home page's scrolling ad text.
 */
public class AdText {
    /**
     * There are no setters; each field stays null when the reply omits it.
     */
    private String name;
    private String clickType;
    private String clickUrl;

    public String getName() {
        return name;
    }

    public String getClickType() {
        return clickType;
    }

    public String getClickUrl() {
        return clickUrl;
    }
}
