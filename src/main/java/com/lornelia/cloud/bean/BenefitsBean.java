package com.lornelia.cloud.bean;

/**
 * Websocket push "benefits": the welfare image of the home page.
 */
public class BenefitsBean extends DataBeanMsg<BenefitsBean.DataBean> {
    /** The pushed image. */
    public static class DataBean {
        /**
         * This is read through getData() of the push.
         */
        private String adv_image;

        public String getAdv_image() {
            return adv_image;
        }
    }
}
