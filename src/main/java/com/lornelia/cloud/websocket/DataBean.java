package com.lornelia.cloud.websocket;

import com.lornelia.cloud.bean.DataBeanMsg;

/**
 * A websocket message: its type and a typed payload.
 */
public class DataBean<T> {
    /**
     * Names the message, for example "queueing_order". It decides which payload class fits data.
     */
    private String type;
    private T data;

    public String getType() {
        return type;
    }

    public T getData() {
        return data;
    }

    /** A message the app sends: keep-alive (get_online) or acknowledgement (confirm_msgid). */
    public static class SendBean {
        private String type;
        private SendData data;

        public SendData getData() {
            return data;
        }

        /**
         * Arguments come as type, uname, msgid, mark, while SendData takes msgid, mark, uname.
         * uname ends up in data.params, not at the top.
         */
        public SendBean(String type, String uname, String msgid, String mark) {
            this.type = type;
            this.data = new SendData(msgid, mark, uname);
        }
    }

    /** Payload of a sent message. */
    public static class SendData {
        private String msgid;
        private String mark;
        private Params params;

        /**
         * Package-private, so only SendBean builds it.
         */
        SendData(String msgid, String mark, String uname) {
            this.msgid = msgid;
            this.mark = mark;
            this.params = new Params();
            this.params.uname = uname;
        }

        /**
         * Returns the Params this message holds, so setUname on it changes this message.
         */
        public Params getmParams() {
            return params;
        }
    }

    /** User of a sent message. */
    public static class Params {
        private String uname;

        public void setUname(String uname) {
            this.uname = uname;
        }
    }

    /** Any payload: used to read the type first. */
    public static class BaseBean {
    }

    /** Payload of "queueing_order": the place in the queue. */
    public static class UserNum {
        /**
         * The queue place comes as a string.
         */
        private String order;

        public String getOrder() {
            return order;
        }
    }

    /** Payload of the balance and time pushes shown in the stream. */
    public static class NotifyBean {
        private String msgid;
        private String cid;
        private String msg;

        public String getMsgid() {
            return msgid;
        }

        public String getCid() {
            return cid;
        }

        public String getMsg() {
            return msg;
        }
    }

    /** Payload of "push_single_queueing": the queued server is ready. */
    public static class WaitSucc {
        private String msgid;
        private String txt;
        /**
         * The only int among these fields; all the others are strings.
         */
        private int time_slot_in;
        private String time_slot_txt;
        private String login_name;
        private String pcode;
        private String product_vip;
        private String productcode;
        private String resourceid;
        private String game_mark;

        public String getMsgid() {
            return msgid;
        }

        public String getTxt() {
            return txt;
        }

        public int getTime_slot_in() {
            return time_slot_in;
        }

        public String getTime_slot_txt() {
            return time_slot_txt;
        }

        public String getLogin_name() {
            return login_name;
        }

        public String getPcode() {
            return pcode;
        }

        public String getProduct_vip() {
            return product_vip;
        }

        public String getProductcode() {
            return productcode;
        }

        public String getResourceid() {
            return resourceid;
        }

        public String getGame_mark() {
            return game_mark;
        }
    }

    /** Payload of "server_is_ready". */
    public static class AutomaticQueueRes {
        private String msgid;
        private String uname;
        private String login_name;
        private String productcode;

        public String getMsgid() {
            return msgid;
        }

        public String getUname() {
            return uname;
        }

        public String getLogin_name() {
            return login_name;
        }

        public String getProductcode() {
            return productcode;
        }
    }

    /** Payload of "server_is_invalid" and "deduct_charge_fail". */
    public static class AutomaticQueueFailRes {
        /**
         * Only msgid is kept from these two pushes.
         */
        private String msgid;

        public String getMsgid() {
            return msgid;
        }
    }

    /** Push "message_center": a new message for the red dot; its data is an object, as every push's is. */
    public static class MessageCenter extends DataBeanMsg<BaseBean> {
    }
}
