package com.lornelia.gamestream.core.binding.input;

import com.lornelia.base.communication.nvstream.NvConnection;

/**
 * Translates the key codes of the gamepad SDK's key map. The map gives Android key codes, so
 * they translate as keyboard keys do.
 */
public class GamepadKeyTranslator extends KeyboardTranslator {

    /**
     * Adds nothing: gamepad codes go through the keyboard table, and unmapped ones give 0.
     */
    public GamepadKeyTranslator(NvConnection conn) {
        super(conn);
    }
}
