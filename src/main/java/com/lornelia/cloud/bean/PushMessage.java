package com.lornelia.cloud.bean;

/**
 * A push message as the push receiver stores it.
 */
public class PushMessage {
    private int mId;
    private String strUnicast;
    private String strMsgId;
    private String strTime;
    private String strTitle;
    private String strContent;
    private String strAction;
    private String strActionParam;
    private String strOpenState;

    public int getmId() {
        return mId;
    }

    public String getStrUnicast() {
        return strUnicast;
    }

    public String getStrMsgId() {
        return strMsgId;
    }

    public String getStrTime() {
        return strTime;
    }

    public String getStrTitle() {
        return strTitle;
    }

    public String getStrContent() {
        return strContent;
    }

    public String getStrAction() {
        return strAction;
    }

    public String getStrActionParam() {
        return strActionParam;
    }

    public void setStrOpenState(String strOpenState) {
        this.strOpenState = strOpenState;
    }
}
