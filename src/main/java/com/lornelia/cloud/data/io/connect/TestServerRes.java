package com.lornelia.cloud.data.io.connect;

import com.lornelia.cloud.data.io.ResponseBean;

/**
 * Reply of the test-server query: the address to ping.
 */
public class TestServerRes extends ResponseBean<TestServerRes.DataBean> {
    /** Address to ping. */
    public static class DataBean {
        /**
         * Null until a reply sets it; check it before pinging.
         */
        private String ping_ip;

        public String getPing_ip() {
            return ping_ip;
        }
    }
}
