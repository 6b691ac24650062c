package com.lornelia.gamestream.core.widget.virtualkeyboardview.event;

/**
 * Asks the stream screen to switch keyboards: "softKeyboard" or "gameKeyboard".
 */
public class KeyboardSwitchEvent {
    private final String type;

    /**
     * type should be one of the two names above, spelled exactly.
     */
    public KeyboardSwitchEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
