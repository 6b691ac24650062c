package com.lornelia.gamestream.core.widget.virtualkeyboardview.bean;

/**
 * The id of a stored keyboard, as the store answers an upload that clashes with it.
 */
public class KeyboardPart {
    /**
     * 0 unless the answer carries an id.
     */
    private int key_id;

    public int getKey_id() {
        return key_id;
    }
}
