package com.lornelia.cloud.bean;

import com.lornelia.cloud.data.io.ResponseBean;

/**
 * Reply of the user settings.
 */
public class UserSettingInfo extends ResponseBean<UserSettingInfo.DataBean> {
    /** Line choice mode, root switch and queue assist. */
    public static class DataBean {
        /**
         * Same mode as UserSettingData: 1 is manual line choice.
         */
        private int speed_mode;
        /**
         * show_root is false and queue_assist is 0 when they are not filled.
         */
        private boolean show_root;
        private int queue_assist;

        public int getSpeed_mode() {
            return speed_mode;
        }

        public boolean isShow_root() {
            return show_root;
        }

        public int getQueue_assist() {
            return queue_assist;
        }
    }
}
