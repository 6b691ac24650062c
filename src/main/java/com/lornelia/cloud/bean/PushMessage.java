/*
 * Records one received push message. The constructor fixes every field except the open state, and
 * only getters follow for those fields. strOpenState is the one value changed after construction.
 */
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

    /**
     * The open state is not a parameter, so a new message starts with strOpenState null until
     * setStrOpenState is called.
     */
    public PushMessage(int mId, String strUnicast, String strMsgId, String strTime, String strTitle, String strContent,
                       String strAction, String strActionParam) {
        this.mId = mId;
        this.strUnicast = strUnicast;
        this.strMsgId = strMsgId;
        this.strTime = strTime;
        this.strTitle = strTitle;
        this.strContent = strContent;
        this.strAction = strAction;
        this.strActionParam = strActionParam;
    }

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

    /**
     * The only setter, and strOpenState has no getter here. Once set, the value is read only by
     * code that uses the field reflectively.
     */
    public void setStrOpenState(String strOpenState) {
        this.strOpenState = strOpenState;
    }
}
