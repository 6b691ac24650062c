/*
 * Holds an announcement dialog's title, text, image link and two buttons, each button described by
 * a label, an action type and an action subject. Every field is a plain settable string with no
 * checks, and any left unset stays null.
 */
package com.lornelia.cloud.bean;

/**
 * Button texts and click actions of an announcement dialog, built from a bulletin's ad event.
 */
public class AnnouncementInfo {
    private String title;
    private String content;
    private String imageUrl;
    /**
     * The ok button's text; the type and subject fields below describe what a tap on it does.
     */
    private String actionOkStr;
    /**
     * The cancel side mirrors the ok side field for field.
     */
    private String actionCancelStr;
    /**
     * Action types are kept as strings, so callers compare them as text.
     */
    private String clickActionOkType;
    private String clickActionCancelType;
    /**
     * Each button's subject is stored apart from its type, so setting one leaves the other as it
     * was.
     */
    private String clickActionOkSubject;
    private String clickActionCancelSubject;

    /**
     * Getters return exactly what was set, or null if nothing was.
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getActionOkStr() {
        return actionOkStr;
    }

    public void setActionOkStr(String actionOkStr) {
        this.actionOkStr = actionOkStr;
    }

    public String getActionCancelStr() {
        return actionCancelStr;
    }

    public void setActionCancelStr(String actionCancelStr) {
        this.actionCancelStr = actionCancelStr;
    }

    public String getClickActionOkType() {
        return clickActionOkType;
    }

    public void setClickActionOkType(String clickActionOkType) {
        this.clickActionOkType = clickActionOkType;
    }

    public String getClickActionCancelType() {
        return clickActionCancelType;
    }

    public void setClickActionCancelType(String clickActionCancelType) {
        this.clickActionCancelType = clickActionCancelType;
    }

    public String getClickActionOkSubject() {
        return clickActionOkSubject;
    }

    public void setClickActionOkSubject(String clickActionOkSubject) {
        this.clickActionOkSubject = clickActionOkSubject;
    }

    public String getClickActionCancelSubject() {
        return clickActionCancelSubject;
    }

    public void setClickActionCancelSubject(String clickActionCancelSubject) {
        this.clickActionCancelSubject = clickActionCancelSubject;
    }
}
