/*
 * Holds one element's press mode, label, style, rocker type and box. The constructor sets every
 * value and there are only getters, so an element is replaced rather than changed.
 */
package com.lornelia.gamestream.core.widget.virtualkeyboardview.bean;

/**
 * One key or rocker of a custom keyboard. Style 0 is a key, 1 a rocker (rockerType 100..104).
 */
public class KeyConfigNew {
    private int keyPressMode;
    private String keyName;
    private int keyStyle;
    private int rockerType;
    /**
     * keyLeft and keyTop place the box's corner and keyWidth and keyHeight give its size, unlike
     * OldKeyConfig, which stores the four edges.
     */
    private int keyTop;
    private int keyWidth;
    private int keyLeft;
    private int keyHeight;

    public KeyConfigNew(int keyPressMode, String keyName, int keyStyle, int rockerType, int keyTop,
                        int keyWidth, int keyLeft, int keyHeight) {
        this.keyPressMode = keyPressMode;
        this.keyName = keyName;
        this.keyStyle = keyStyle;
        this.rockerType = rockerType;
        this.keyTop = keyTop;
        this.keyWidth = keyWidth;
        this.keyLeft = keyLeft;
        this.keyHeight = keyHeight;
    }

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

    public int getKeyTop() {
        return keyTop;
    }

    public int getKeyWidth() {
        return keyWidth;
    }

    public int getKeyLeft() {
        return keyLeft;
    }

    public int getKeyHeight() {
        return keyHeight;
    }
}
