/*
 * Holds a guide line's start point, direction and length. Left, top and length have setters, so a
 * line can be moved or resized, but its direction is fixed once constructed. No value is checked,
 * so a negative length or a direction other than 0 or 1 is stored as given.
 */
package com.lornelia.gamestream.core.widget.virtualkeyboardview.bean;

/**
 * One guide line of a custom keyboard: position, direction (0 horizontal, 1 vertical), length.
 */
public class LineConfig {
    private int lineLeft;
    private int lineTop;
    private int lineDirection;
    private int lineLength;

    public LineConfig(int lineLeft, int lineTop, int lineDirection, int lineLength) {
        this.lineLeft = lineLeft;
        this.lineTop = lineTop;
        this.lineDirection = lineDirection;
        this.lineLength = lineLength;
    }

    public int getLineLeft() {
        return lineLeft;
    }

    public void setLineLeft(int lineLeft) {
        this.lineLeft = lineLeft;
    }

    public int getLineTop() {
        return lineTop;
    }

    public void setLineTop(int lineTop) {
        this.lineTop = lineTop;
    }

    public int getLineDirection() {
        return lineDirection;
    }

    public int getLineLength() {
        return lineLength;
    }

    public void setLineLength(int lineLength) {
        this.lineLength = lineLength;
    }
}
