/*
 * Plain holder for one ad of the ad dialog: title, target url, picture address and a clicked flag.
 * The title can be set only through the three-argument constructor, since it has no setter.
 */
package com.lornelia.cloud.util.addialog.bean;

/**
 * One ad of the ad dialog: title, page to open, picture, and whether it was tapped.
 */
public class AdInfo {

    private String title;
    private String url;
    private String activityImg;
    private boolean clicked;

    /**
     * Leaves every field null and clicked false.
     */
    public AdInfo() {
    }

    public AdInfo(String title, String url, String activityImg) {
        this.title = title;
        this.url = url;
        this.activityImg = activityImg;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getActivityImg() {
        return activityImg;
    }

    public void setActivityImg(String activityImg) {
        this.activityImg = activityImg;
    }

    public boolean isClicked() {
        return clicked;
    }

    /**
     * Only changes this object; nothing here stores the flag elsewhere.
     */
    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }
}
