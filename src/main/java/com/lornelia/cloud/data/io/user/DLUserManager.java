package com.lornelia.cloud.data.io.user;

/**
 * Holds the user the app runs under (member or visitor) for this process.
 */
public class DLUserManager {
    /**
     * Static, so it lasts only for the life of the process; nothing here saves it.
     */
    private static DLUserInfo userInfo = new DLUserInfo();

    public static void saveUserInfo(DLUserInfo info) {
        // Null becomes a nameless user rather than a null reference.
        userInfo = info == null ? new DLUserInfo() : info;
    }

    /** Never null: before any login the user has no name. */
    public static DLUserInfo getUserInfo() {
        return userInfo;
    }
}
