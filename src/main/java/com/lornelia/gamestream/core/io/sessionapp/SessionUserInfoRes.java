/*
 * Types the usage answer's data as a SessionUserInfo, which nests an OnlineTime holding a title, a
 * value text and a time_slot_in number. The money, points and status fields are ints, while
 * yundouAmount is a string. yundouAmount is the only field with a setter, so it is the only one
 * that can be replaced after parsing.
 */
package com.lornelia.gamestream.core.io.sessionapp;

import com.lornelia.gamestream.core.io.im.BaseIMRes;

/**
 * The session's use so far, shown on the control panel's usage tab.
 */
public class SessionUserInfoRes extends BaseIMRes<SessionUserInfoRes.SessionUserInfo> {

    public static class SessionUserInfo {
        private OnlineTime onlinetime;
        /**
         * An int flag, not a boolean. The code that reads it decides which values mean the used
         * money is shown.
         */
        private int isShowUsedMoney;
        private int usedMoney;
        private int usedIntegral;
        private String yundouAmount;
        private int timeSlotStatus;
        private String timeSlotMsg;

        public OnlineTime getOnlinetime() {
            return onlinetime;
        }

        public int getIsShowUsedMoney() {
            return isShowUsedMoney;
        }

        public int getUsedMoney() {
            return usedMoney;
        }

        public int getUsedIntegral() {
            return usedIntegral;
        }

        public String getYundouAmount() {
            return yundouAmount;
        }

        public void setYundouAmount(String yundouAmount) {
            this.yundouAmount = yundouAmount;
        }

        public int getTimeSlotStatus() {
            return timeSlotStatus;
        }

        public String getTimeSlotMsg() {
            return timeSlotMsg;
        }
    }

    public static class OnlineTime {
        private String title;
        private String value;
        /**
         * Kept as an int, like timeSlotStatus above. The snake-case name follows the key it is
         * read from, not the Java naming used elsewhere.
         */
        private int time_slot_in;

        public String getTitle() {
            return title;
        }

        public String getValue() {
            return value;
        }

        public int getTime_slot_in() {
            return time_slot_in;
        }
    }
}
