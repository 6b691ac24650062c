/*
 * Carries one transparency value, fixed in the constructor and read back through getTransparency.
 */
package com.lornelia.gamestream.core.widget.virtualkeyboardview.event;

/**
 * The keys' transparency changed (0..255).
 */
public class KeyTransparencyEvent {
    private final int transparency;

    public KeyTransparencyEvent(int transparency) {
        this.transparency = transparency;
    }

    public int getTransparency() {
        return transparency;
    }
}
