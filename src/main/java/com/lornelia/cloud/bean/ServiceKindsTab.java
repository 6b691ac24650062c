package com.lornelia.cloud.bean;

/**
 * One tab of the service kinds bar: name and gradient colours.
 */
public class ServiceKindsTab {
    private String name;
    /**
     * startColor and endColor are the two ends of the tab gradient, kept as strings to be parsed.
     */
    private String startColor;
    private String endColor;

    public ServiceKindsTab(String name, String startColor, String endColor) {
        this.name = name;
        this.startColor = startColor;
        this.endColor = endColor;
    }

    public String getName() {
        return name;
    }

    public String getStartColor() {
        return startColor;
    }

    public String getEndColor() {
        return endColor;
    }
}
