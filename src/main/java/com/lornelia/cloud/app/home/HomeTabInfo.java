package com.lornelia.cloud.app.home;

/**
 * One tab of the home page: its title, its icon and, as its key, the icon it shows when pressed.
 */
public class HomeTabInfo {

    private final String title;
    private final int icon;
    private final int key;

    public HomeTabInfo(String title, int icon, int pressedIcon) {
        this.title = title;
        this.icon = icon;
        // The key is the pressed-state icon resource, so two tabs with the same pressed icon share
        // a key.
        this.key = pressedIcon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public int getKey() {
        return key;
    }
}
