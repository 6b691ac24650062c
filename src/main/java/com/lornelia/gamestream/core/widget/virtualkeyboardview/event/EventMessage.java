/*
 * Carries a show-or-hide request for the edit menu together with one of the three reason codes
 * below. Both values are fixed when the message is built.
 */
package com.lornelia.gamestream.core.widget.virtualkeyboardview.event;

/**
 * Tells the custom keyboard to show or hide its edit menu, and why.
 */
public class EventMessage {
    /**
     * A key was moved or resized.
     */
    public static final int KEY_MOVED = 1;
    /**
     * A guide line was touched.
     */
    public static final int LINE_TOUCH = 2;
    /**
     * The guide lines are to be closed.
     */
    public static final int TYPE_CLOSE_AUXILIARY = 3;

    private final boolean showMenu;
    private final int type;

    public EventMessage(boolean showMenu, int type) {
        this.showMenu = showMenu;
        this.type = type;
    }

    public boolean isShowMenu() {
        return showMenu;
    }

    public int getType() {
        return type;
    }
}
