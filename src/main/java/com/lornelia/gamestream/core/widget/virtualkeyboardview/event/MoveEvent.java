package com.lornelia.gamestream.core.widget.virtualkeyboardview.event;

/**
 * Whether the finger on the custom keyboard has moved since it went down.
 */
public class MoveEvent {
    private boolean moved;

    /**
     * false when the finger has stayed where it went down.
     */
    public MoveEvent(boolean moved) {
        this.moved = moved;
    }

    public boolean isMoved() {
        return moved;
    }

    public void setMoved(boolean moved) {
        this.moved = moved;
    }
}
