/*
 * Holds one partner's configuration: app key, partner id, channel id, an algorithm key and two
 * flags. LogSender reads the partner id and channel id from the instance it is given and takes the
 * app key from the copy held by PartnerDataHolder.
 */
package com.lornelia.cloud.bean;

public class PartnerData {

    /**
     * app_key
     */
    private String appKey;
    /***
     * partnalId
     */
    private String partnalId;
    /**
     * channelId
     */
    private String channelId;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }


    public String getPartnalId() {
        return partnalId;
    }

    public void setPartnalId(String partnalId) {
        this.partnalId = partnalId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public boolean isHaveAccountSystem() {
        return haveAccountSystem;
    }

    public void setHaveAccountSystem(boolean haveAccountSystem) {
        this.haveAccountSystem = haveAccountSystem;
    }

    /**
     * Plain flag that reads false until setHaveAccountSystem is called.
     */
    private boolean haveAccountSystem;


    /**
     * 加解密算法key
     */
    private String encryptioKey;

    public String getEncryptioKey() {
        return encryptioKey;
    }

    public void setEncryptioKey(String encryptioKey) {
        this.encryptioKey = encryptioKey;
    }


    public boolean isDlPay() {
        return isDlPay;
    }

    public void setDlPay(boolean dlPay) {
        isDlPay = dlPay;
    }


    /**
     * Read through isDlPay and written through setDlPay, which assigns this field; it defaults to
     * false.
     */
    private boolean isDlPay;
}
