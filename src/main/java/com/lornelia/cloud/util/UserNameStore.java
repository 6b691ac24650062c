package com.lornelia.cloud.util;

import com.lornelia.base.components.AppInfo;

/**
 * Remembers the last logged-in name; the login screen fills it in (SpUtil "UserInputName").
 */
public class UserNameStore {

    public static void saveUserName(String userName) {
        // Stored as a string, so read it back with a String default in SpUtil.get.
        SpUtil.putString(AppInfo.getContext(), "UserInputName", userName);
    }
}
