/*
 * Models the message center reply: the inherited response wrapper holds a list of DataBeanX, each
 * with its type, read flag and time, plus a nested DataBean with the text and click action.
 * Setters let callers rewrite a message after parsing, while read, image_url, id and start_time
 * can only be read.
 */
package com.lornelia.cloud.bean;

import com.lornelia.cloud.data.io.ResponseBean;
import java.util.List;

/**
 * Reply of the message center: the user's messages.
 */
public class MessageBean extends ResponseBean<List<MessageBean.DataBeanX>> {
    /** One message; ctime is in epoch seconds. */
    public static class DataBeanX {
        private String msgid;
        private String msg_type;
        /**
         * read is an int flag with no setter, so it keeps the parsed value.
         */
        private int read;
        /**
         * Seconds fit an int, but turning them into milliseconds needs long math: 1600000000 *
         * 1000L is 1600000000000, while int math would overflow.
         */
        private int ctime;
        /**
         * index is 0 unless the reply or a caller sets it.
         */
        private int index;
        private DataBean data;

        public String getMsgid() {
            return msgid;
        }

        public void setMsgid(String msgid) {
            this.msgid = msgid;
        }

        public String getMsg_type() {
            return msg_type;
        }

        public void setMsg_type(String msg_type) {
            this.msg_type = msg_type;
        }

        public int getRead() {
            return read;
        }

        public int getCtime() {
            return ctime;
        }

        public void setCtime(int ctime) {
            this.ctime = ctime;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public DataBean getData() {
            return data;
        }

        public void setData(DataBean data) {
            this.data = data;
        }

        /** Text and click action of a message. */
        public static class DataBean {
            private String title;
            private String content;
            private String image_url;
            private String click_type;
            /**
             * click_event is a raw string kept beside click_type; nothing here parses it.
             */
            private String click_event;
            private String id;
            /**
             * start_time is kept as text, unlike ctime, and is not converted here.
             */
            private String start_time;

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

            public String getImage_url() {
                return image_url;
            }

            public String getClick_type() {
                return click_type;
            }

            public void setClick_type(String click_type) {
                this.click_type = click_type;
            }

            public String getClick_event() {
                return click_event;
            }

            public void setClick_event(String click_event) {
                this.click_event = click_event;
            }

            public String getId() {
                return id;
            }

            public String getStart_time() {
                return start_time;
            }
        }
    }
}
