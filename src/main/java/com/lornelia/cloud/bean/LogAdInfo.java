package com.lornelia.cloud.bean;

/**
 * One ad of the popup, reported when the popup closes: clicked or not.
 */
public class LogAdInfo {
    /**
     * There are no getters; the object is read only through its fields, so renaming one changes
     * what is reported.
     */
    private int is_click;
    private String title;
    private String uname;
    private String url;

    public LogAdInfo(int is_click, String title, String uname, String url) {
        this.is_click = is_click;
        this.title = title;
        this.uname = uname;
        this.url = url;
    }
}
