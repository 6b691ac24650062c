package com.lornelia.cloud.bean;

/**
 * Websocket push "homeplay": the medal picture.
 */
public class MedalBaen extends DataBeanMsg<MedalBaen.DataBean> {
    /** The pushed picture. */
    public static class DataBean {
        /**
         * This is read through getData() of the push.
         */
        private String pic_url;

        public String getPic_url() {
            return pic_url;
        }
    }
}
