package com.lornelia.base.communication.nvstream.http;

/**
 * The app to start on the host: its name and id.
 */
public class NvApp {
    private final String appName;
    /**
     * Both fields are set once in the constructor and never change.
     */
    private final int appId;

    public NvApp(String appName, int appId) {
        this.appName = appName;
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public int getAppId() {
        return appId;
    }
}
