/*
 * Checks the key-code table of KeyboardTranslator. Letters, digits, function, numpad, editing and
 * arrow keys become Windows virtual-key codes in the low byte with 0x80 in the high byte, an
 * unmapped key gives 0, and each left or right modifier keeps its own code.
 */
package com.lornelia.gamestream.core.binding.input;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import org.junit.Test;

public class KeyboardTranslatorTest {
    /**
     * Built with null; these tests call only translate.
     */
    private final KeyboardTranslator translator = new KeyboardTranslator(null);

    /** Android key codes become Windows virtual keys, flagged 0x80 in the high byte; others are dropped. */
    @Test
    public void translatesToWindowsVirtualKeys() {
        // Letters and digits keep their ASCII values: A is 0x41, so the result is 0x8041.
        assertEquals((short) 0x8041, translator.translate(KeyEvent.KEYCODE_A));
        assertEquals((short) 0x805A, translator.translate(KeyEvent.KEYCODE_Z));
        assertEquals((short) 0x8030, translator.translate(KeyEvent.KEYCODE_0));
        assertEquals((short) 0x807B, translator.translate(KeyEvent.KEYCODE_F12));
        assertEquals((short) 0x8060, translator.translate(KeyEvent.KEYCODE_NUMPAD_0));
        // DEL is Android's backspace, hence 0x08; FORWARD_DEL is Delete, 0x2E.
        assertEquals((short) 0x8008, translator.translate(KeyEvent.KEYCODE_DEL));
        assertEquals((short) 0x802E, translator.translate(KeyEvent.KEYCODE_FORWARD_DEL));
        assertEquals((short) 0x8026, translator.translate(KeyEvent.KEYCODE_DPAD_UP));
        // An unmapped key gives plain 0, with no 0x8000 flag.
        assertEquals(0, translator.translate(KeyEvent.KEYCODE_VOLUME_UP));
    }

    /** The stream screen reads shift, ctrl and alt from the low byte (160..165). */
    @Test
    public void modifiersAreTheLeftAndRightVirtualKeys() {
        // Masking with 0xFF drops the flag byte and leaves the virtual key alone.
        assertEquals(0xA0, translator.translate(KeyEvent.KEYCODE_SHIFT_LEFT) & 0xFF);
        assertEquals(0xA1, translator.translate(KeyEvent.KEYCODE_SHIFT_RIGHT) & 0xFF);
        assertEquals(0xA2, translator.translate(KeyEvent.KEYCODE_CTRL_LEFT) & 0xFF);
        assertEquals(0xA3, translator.translate(KeyEvent.KEYCODE_CTRL_RIGHT) & 0xFF);
        assertEquals(0xA4, translator.translate(KeyEvent.KEYCODE_ALT_LEFT) & 0xFF);
        assertEquals(0xA5, translator.translate(KeyEvent.KEYCODE_ALT_RIGHT) & 0xFF);
    }
}
