package com.lornelia.cloud.bean;

/**
 * Reply data of user_speed_mode: 1 is manual line choice.
 */
public class UserSettingData {
    /**
     * 1 means manual line choice.
     */
    private int speed_mode;

    public int getSpeed_mode() {
        return speed_mode;
    }
}
