/*
 * Describes a pay order reply. It adds a pay channel number and a pay code to the common reply
 * fields of ResponseBean, plus one data block per channel: a WeChat request object, an Alipay
 * string and a QQ wallet request object. Every field is private and has only a getter, so values
 * can only be set from outside by reflection, as a JSON parser does.
 */
package com.lornelia.cloud.bean;

import com.lornelia.cloud.data.io.ResponseBean;

/**
 * Reply of a pay order (buy_recharge): which pay channel and its order data.
 */
public class PayData extends ResponseBean<Object> {
    /**
     * An integer code. The shown code does not map its values to the three channel blocks below.
     */
    private int paytype;
    private String paycode;
    private WechatData wxdata;
    /**
     * Unlike wxdata and qPayInfo, the Alipay data is one opaque string rather than an object of
     * fields.
     */
    private String alipaydata;
    private QPayInfo qPayInfo;

    public int getPaytype() {
        return paytype;
    }

    public String getPaycode() {
        return paycode;
    }

    public WechatData getWxdata() {
        return wxdata;
    }

    public String getAlipaydata() {
        return alipaydata;
    }

    /**
     * The lowercase q after get follows the field name qPayInfo. Keep the two names in step when
     * renaming.
     */
    public QPayInfo getqPayInfo() {
        return qPayInfo;
    }

    /** WeChat pay request, each field encoded (SignUtil.decode). */
    public static class WechatData {
        private String partnerid;
        private String prepayid;
        private String packages;
        private String noncestr;
        private String timestamp;
        private String sign;

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getPackages() {
            return packages;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getSign() {
            return sign;
        }
    }

    /** QQ wallet pay request. */
    public static class QPayInfo {
        private String appId;
        private String tokenId;
        private String nonce;
        /**
         * A long number, unlike WechatData's timestamp, which is kept as a string.
         */
        private long timeStamp;
        private String bargainorId;
        private String sign;
        private String signType;
        private String pubAcc;
        private String pubAccHint;

        public String getAppId() {
            return appId;
        }

        public String getTokenId() {
            return tokenId;
        }

        public String getNonce() {
            return nonce;
        }

        public long getTimeStamp() {
            return timeStamp;
        }

        public String getBargainorId() {
            return bargainorId;
        }

        public String getSign() {
            return sign;
        }

        public String getSignType() {
            return signType;
        }

        public String getPubAcc() {
            return pubAcc;
        }

        public String getPubAccHint() {
            return pubAccHint;
        }
    }
}
