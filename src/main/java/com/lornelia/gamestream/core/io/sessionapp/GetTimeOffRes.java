package com.lornelia.gamestream.core.io.sessionapp;

import com.lornelia.gamestream.core.io.im.BaseIMRes;

/**
 * The hang-up time setting: type is the chosen row, value the custom minutes.
 */
public class GetTimeOffRes extends BaseIMRes<Object> {
    /**
     * These sit at the envelope's top level beside data, not inside it.
     */
    private int type;
    private int value;

    public int getType() {
        return type;
    }

    public int getValue() {
        return value;
    }
}
