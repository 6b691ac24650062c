/*
 * A ResponseBean whose DataBean payload holds the phone number, an int bind flag and a nickname
 * each for QQ and WeChat. All of them are exposed only through getters.
 */
package com.lornelia.cloud.data.io.accountbinding;

import com.lornelia.cloud.data.io.ResponseBean;

/**
 * The user's phone and QQ / WeChat bindings.
 */
public class UserInfoRes extends ResponseBean<UserInfoRes.DataBean> {
    /** Bindings: 1 is bound. */
    public static class DataBean {
        private String phone;
        private int qq_bind;
        private int wx_bind;
        private String qq_nickname;
        private String wx_nickname;

        public String getPhone() {
            return phone;
        }

        public int getQq_bind() {
            return qq_bind;
        }

        public int getWx_bind() {
            return wx_bind;
        }

        public String getQq_nickname() {
            return qq_nickname;
        }

        public String getWx_nickname() {
            return wx_nickname;
        }
    }
}
