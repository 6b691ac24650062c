/*
 * Describes a list_inuse_service reply. Its data is a list of DataBean, one per service in use,
 * and each pairs a speed-test address with the service's product identity.
 */
package com.lornelia.cloud.bean;

import com.lornelia.cloud.data.io.ResponseBean;
import java.util.List;

/**
 * Reply of the services in use (list_inuse_service).
 */
public class UseServiceInfo extends ResponseBean<List<UseServiceInfo.DataBean>> {
    /** One service in use and its speed-test address. */
    public static class DataBean {
        /**
         * testip and speedport together give the speed-test endpoint.
         */
        private String testip;
        /**
         * The port is a string, so a caller that needs a number must parse it and handle text that
         * is not numeric.
         */
        private String speedport;
        private String productcode;
        private String productName;
        private String title;
        private String resid;

        public String getTestip() {
            return testip;
        }

        public String getSpeedport() {
            return speedport;
        }

        public String getProductcode() {
            return productcode;
        }

        public String getProductName() {
            return productName;
        }

        public String getTitle() {
            return title;
        }

        public String getResid() {
            return resid;
        }
    }
}
