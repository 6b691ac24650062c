/*
 * Carries the host, ports, session values and user details for one stream session as a mutable
 * object that Android can flatten into a Parcel and rebuild. Instances come either from the nested
 * Builder, which fills a single object in place, or from the no-argument constructor followed by
 * the instance setters. writeToParcel and the Parcel constructor form a pair that must handle the
 * fields in the same order and with the same types, because a Parcel carries no field names.
 * Fields that are never assigned stay null or 0, and both paths carry those values through
 * unchanged.
 */
package com.lornelia.base.communication.nvstream.http;

import android.os.Parcel;
import android.os.Parcelable;

public class GStreamApp implements Parcelable {

    /**
     * Written and read first in the Parcel stream; stays null unless set through the Builder or
     * setHost.
     */
    private String host;

    /**
     * The videoPort.
     */
    private int videoPort;

    /**
     * The audioPort.
     */
    private int audioPort;

    /**
     * The controlPort port.
     */
    private int controlPort;

    /**
     * The mousePort.
     */
    private int mousePort;

    /**
     * The sessionKey.
     */
    private String sessionKey;

    /**
     * The cid.
     */
    private String cid;

    /**
     * The cType.
     */
    private String cType;

    /**
     * userType, testNetDelayPort and appId are ints, so when they are never set they travel
     * through the Parcel as 0 rather than null.
     */
    private int userType;

    private int testNetDelayPort;

    private String useTip;

    private String adPicUrl;

    private String adUrl;

    private String userName;

    private String nickName;

    private int appId;

    private String tourists;

    /**
     * account, channelCode, token, handShake, signToken and productCode have no Builder setter, so
     * they can only be filled through the instance setters after build().
     */
    private String account;

    private String channelCode;

    private String token;

    private String handShake;

    private String signToken;

    private String productCode;

    /**
     * Builds by mutating one GStreamApp created in its constructor; each setter writes straight
     * into that object and returns the Builder for chaining, with no checks, so ports outside 0 to
     * 65535 or null strings are stored exactly as given.
     */
    public static class Builder {
        /**
         * The same object receives every setter call and is handed out by build(), so the Builder
         * and its product are one instance.
         */
        private GStreamApp gStreamApp;

        public Builder() {
            gStreamApp = new GStreamApp();
        }

        public Builder setHost(String host) {
            gStreamApp.host = host;
            return this;
        }

        public Builder setVideoPort(int port) {
            gStreamApp.videoPort = port;
            return this;
        }

        public Builder setAudioPort(int port) {
            gStreamApp.audioPort = port;
            return this;
        }

        public Builder setControlPort(int port) {
            gStreamApp.controlPort = port;
            return this;
        }

        /**
         * Writes testNetDelayPort; this name differs from both the field and the instance setter
         * setTestNetDelayPort.
         */
        public Builder setTestDelayPort(int port) {
            gStreamApp.testNetDelayPort = port;
            return this;
        }

        public Builder setMousePort(int port) {
            gStreamApp.mousePort = port;
            return this;
        }

        public Builder setSessionKey(String sessionKey) {
            gStreamApp.sessionKey = sessionKey;
            return this;
        }

        public Builder setCid(String cid) {
            gStreamApp.cid = cid;
            return this;
        }

        /**
         * The matching instance setter is setcType, spelled with a lowercase c.
         */
        public Builder setCType(String cType) {
            gStreamApp.cType = cType;
            return this;
        }

        public Builder setUseTip(String useTip) {
            gStreamApp.useTip = useTip;
            return this;
        }

        public Builder setUserName(String userName) {
            gStreamApp.userName = userName;
            return this;
        }

        public Builder setNickName(String nickName) {
            gStreamApp.nickName = nickName;
            return this;
        }

        public Builder setAdUrl(String adUrl) {
            gStreamApp.adUrl = adUrl;
            return this;
        }

        public Builder setAdPicUrl(String adPicUrl) {
            gStreamApp.adPicUrl = adPicUrl;
            return this;
        }

        public Builder setUserType(int userType){
            gStreamApp.userType = userType;
            return this;
        }

        public Builder setAppId(int appId){
            gStreamApp.appId = appId;
            return this;
        }

        public Builder setTourists(String tourists){
            gStreamApp.tourists = tourists;
            return this;
        }

        /**
         * Returns the object itself rather than a copy, so a setter called afterwards changes the
         * already-built instance, and calling build() twice yields the same reference; use a new
         * Builder for each separate session object.
         */
        public GStreamApp build() {
            return gStreamApp;
        }
    }

    /**
     * Leaves every String null and every int 0; the Builder relies on it, and the instance setters
     * then fill fields one at a time.
     */
    public GStreamApp() {
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getVideoPort() {
        return videoPort;
    }

    public void setVideoPort(int videoPort) {
        this.videoPort = videoPort;
    }

    public int getAudioPort() {
        return audioPort;
    }

    public void setAudioPort(int audioPort) {
        this.audioPort = audioPort;
    }

    public int getMousePort() {
        return mousePort;
    }

    public void setMousePort(int mousePort) {
        this.mousePort = mousePort;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public int getControlPort() {
        return controlPort;
    }

    public void setControlPort(int controlPort) {
        this.controlPort = controlPort;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getcType() {
        return cType;
    }

    public void setcType(String cType) {
        this.cType = cType;
    }

    public int getTestNetDelayPort() {
        return testNetDelayPort;
    }

    public void setTestNetDelayPort(int testNetDelayPort) {
        this.testNetDelayPort = testNetDelayPort;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getUseTip() {
        return useTip;
    }

    public void setUseTip(String useTip) {
        this.useTip = useTip;
    }

    public void setAdPicUrl(String adPicUrl) {
        this.adPicUrl = adPicUrl;
    }

    public String getAdPicUrl() {
        return adPicUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getTourists() {
        return tourists;
    }

    public void setTourists(String tourists) {
        this.tourists = tourists;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getHandShake() {
        return handShake;
    }

    public void setHandShake(String handShake) {
        this.handShake = handShake;
    }

    public String getSignToken() {
        return signToken;
    }

    public void setSignToken(String signToken) {
        this.signToken = signToken;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    @Override
    public String toString() {
        // Joins all 23 fields into one string, with null fields printed as the text null; because
        // sessionKey and token are included, anything that logs this output records those values
        // too.
        return "GStreamApp{" +
                host + "', videoPort = " + videoPort + "', audioPort = " + audioPort +
                "', controlPort = " + controlPort + "', mousePort = " + mousePort + "', sessionKey = " + sessionKey +
                "', cid = " + cid + "', cType = " + cType + "', testNetDelayPort = " + testNetDelayPort +
                "', userType = " + userType + "', useTip = " + useTip + "', adPicUrl = " + adPicUrl + "', adUrl = " + adUrl +
                "', userName = " + userName + "', nickName = " + nickName  + "', appId = " + appId +
                "', tourists = " + tourists + "', account = " + account + "', channelCode = " + channelCode +
                "', token = " + token + "', handShake = " + handShake + "', signToken = " + signToken +
                "', productCode = " + productCode + "}";
    }

    /**
     * Rebuilds an instance by reading values in exactly the order writeToParcel wrote them: host,
     * four ports, three strings, testNetDelayPort, userType, five strings, appId, then seven
     * strings. Reading a String where an int was written, or skipping one, shifts every later
     * value onto the wrong field, so a new field must be added at the same position in both
     * methods.
     */
    protected GStreamApp(Parcel in) {
        host = in.readString();
        videoPort = in.readInt();
        audioPort = in.readInt();
        controlPort = in.readInt();
        mousePort = in.readInt();
        sessionKey = in.readString();
        cid = in.readString();
        cType = in.readString();
        testNetDelayPort = in.readInt();
        userType = in.readInt();
        useTip = in.readString();
        adPicUrl = in.readString();
        adUrl = in.readString();
        userName = in.readString();
        nickName = in.readString();
        appId = in.readInt();
        tourists = in.readString();
        account = in.readString();
        channelCode = in.readString();
        token = in.readString();
        handShake = in.readString();
        signToken = in.readString();
        productCode = in.readString();
    }

    /**
     * Required by the Parcelable contract; Android calls createFromParcel to rebuild one object
     * and newArray to allocate arrays of them.
     */
    public static final Creator<GStreamApp> CREATOR = new Creator<GStreamApp>() {
        @Override
        public GStreamApp createFromParcel(Parcel in) {
            return new GStreamApp(in);
        }

        @Override
        public GStreamApp[] newArray(int size) {
            return new GStreamApp[size];
        }
    };

    /**
     * Returns 0 because no field is a file descriptor, the one kind of special content this value
     * reports.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(host);
        parcel.writeInt(videoPort);
        parcel.writeInt(audioPort);
        parcel.writeInt(controlPort);
        parcel.writeInt(mousePort);
        parcel.writeString(sessionKey);
        parcel.writeString(cid);
        parcel.writeString(cType);
        parcel.writeInt(testNetDelayPort);
        parcel.writeInt(userType);
        parcel.writeString(useTip);
        parcel.writeString(adPicUrl);
        parcel.writeString(adUrl);
        parcel.writeString(userName);
        parcel.writeString(nickName);
        parcel.writeInt(appId);
        parcel.writeString(tourists);
        parcel.writeString(account);
        parcel.writeString(channelCode);
        parcel.writeString(token);
        parcel.writeString(handShake);
        parcel.writeString(signToken);
        parcel.writeString(productCode);
    }
}
