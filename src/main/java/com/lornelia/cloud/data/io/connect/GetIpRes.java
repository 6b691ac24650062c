package com.lornelia.cloud.data.io.connect;

import com.lornelia.cloud.data.io.ResponseBean;

/**
 * Reply of the ip query: whether the user has yet to choose a line.
 */
public class GetIpRes extends ResponseBean<GetIpRes.DataBean> {
    /** First line choice pending. */
    public static class DataBean {
        /**
         * A primitive, so it reads false (no choice pending) unless the reply sets it.
         */
        private boolean first_set_idc;

        public boolean isFirst_set_idc() {
            return first_set_idc;
        }
    }
}
