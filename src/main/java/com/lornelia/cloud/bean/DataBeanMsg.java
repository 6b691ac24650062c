package com.lornelia.cloud.bean;

/**
 * Websocket push with a msgid and a typed payload.
 */
public class DataBeanMsg<T> {
    private String msgid;
    /**
     * Subclasses fix T for one push kind, so data parses into that kind's payload.
     */
    private T data;

    public String getMsgid() {
        return msgid;
    }

    public T getData() {
        return data;
    }

    /** Payload of "newUserCoupon". */
    public static class NewUserCoupon {
        private String hintMsg;
        private String layerPic;

        public String getHintMsg() {
            return hintMsg;
        }

        public String getLayerPic() {
            return layerPic;
        }
    }
}
