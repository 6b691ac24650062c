/*
 * Holds one key of a keyboard saved on the device. It has the same press mode, label, style and
 * rocker type as KeyConfigNew, but its box is given by its left, top, right and bottom edges
 * rather than a corner and a size. It declares only getters.
 */
package com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.legacy;

/**
 * One key of a keyboard saved on the device by earlier versions, by its edges.
 */
public class OldKeyConfig {
    private int keyPressMode;
    private String keyName;
    private int keyStyle;
    private int rockerType;
    private int keyLeft;
    private int keyTop;
    private int keyRight;
    private int keyBottom;

    public int getKeyPressMode() {
        return keyPressMode;
    }

    public String getKeyName() {
        return keyName;
    }

    public int getKeyStyle() {
        return keyStyle;
    }

    public int getRockerType() {
        return rockerType;
    }

    public int getKeyLeft() {
        return keyLeft;
    }

    public int getKeyTop() {
        return keyTop;
    }

    public int getKeyRight() {
        return keyRight;
    }

    public int getKeyBottom() {
        return keyBottom;
    }
}
