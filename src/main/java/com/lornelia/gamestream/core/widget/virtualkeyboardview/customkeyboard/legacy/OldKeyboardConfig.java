package com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.legacy;

import java.util.List;

/**
 * A keyboard saved on the device by earlier versions, before keyboards were kept by the store.
 */
public class OldKeyboardConfig {
    /**
     * The screen the keyboard was made on, as width and height in KeyboardConfigNew.
     */
    private int screenWidth;
    private int screenHeight;
    private String configName;
    private String classifyName;
    private String author;
    private List<OldKeyConfig> keyConfigList;

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public String getConfigName() {
        return configName;
    }

    public String getClassifyName() {
        return classifyName;
    }

    public String getAuthor() {
        return author;
    }

    /**
     * Returns the held list itself, so changes through it change this config.
     */
    public List<OldKeyConfig> getKeyConfigList() {
        return keyConfigList;
    }
}
