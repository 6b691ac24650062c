package com.lornelia.cloud.bean;

import com.lornelia.cloud.data.io.ResponseBean;

/**
 * Reply of create_tourists_system: the visitor account.
 */
public class TouristsAccount extends ResponseBean<TouristsAccount.DataBean> {
    /** The visitor's user name. */
    public static class DataBean {
        /**
         * Only the user name comes back with the visitor account.
         */
        private String uname;

        public String getUname() {
            return uname;
        }
    }
}
