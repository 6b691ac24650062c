/*
 * Maps an Android key code to a host key code in one pass. Four ranges (digits, letters, numpad
 * digits and F1 to F12) are offset arithmetically, and the remaining supported keys come from a
 * switch. The result is packed into a short with 0x80 as the high byte. The two send methods pass
 * a translated code and a modifier byte to the connection, with a different action byte for press
 * and for release.
 */
package com.lornelia.gamestream.core.binding.input;

import android.view.KeyEvent;

import com.lornelia.base.communication.nvstream.NvConnection;

/**
 * Turns Android key codes into the host's key codes: a Windows virtual-key code in the low byte
 * and 0x80 in the high byte. 0 means the key has no translation.
 */
public class KeyboardTranslator {
    /**
     * Shifted into bits 8 to 15 of every translated code.
     */
    private static final int KEY_PREFIX = 0x80;

    private final NvConnection conn;

    public KeyboardTranslator(NvConnection conn) {
        this.conn = conn;
    }

    /**
     * Each range test relies on the KeyEvent constants in that range being consecutive, as they
     * are in Android. Subtracting the first constant gives an offset of 0 to 9, 0 to 25 or 0 to
     * 11.
     */
    public short translate(int keycode) {
        int translated;
        if (keycode >= KeyEvent.KEYCODE_0 && keycode <= KeyEvent.KEYCODE_9) {
            // Top-row digits map to 0x30 to 0x39; KEYCODE_5 gives 5 + 0x30 = 0x35.
            translated = (keycode - KeyEvent.KEYCODE_0) + 0x30;
        } else if (keycode >= KeyEvent.KEYCODE_A && keycode <= KeyEvent.KEYCODE_Z) {
            // Letters map to 0x41 to 0x5A, so KEYCODE_C gives 2 + 0x41 = 0x43.
            translated = (keycode - KeyEvent.KEYCODE_A) + 0x41;
        } else if (keycode >= KeyEvent.KEYCODE_NUMPAD_0 && keycode <= KeyEvent.KEYCODE_NUMPAD_9) {
            // Numpad digits map to 0x60 to 0x69, apart from the top-row digits; KEYCODE_NUMPAD_3
            // gives 0x63.
            translated = (keycode - KeyEvent.KEYCODE_NUMPAD_0) + 0x60;
        } else if (keycode >= KeyEvent.KEYCODE_F1 && keycode <= KeyEvent.KEYCODE_F12) {
            // F1 to F12 map to 0x70 to 0x7B; F12 gives 11 + 0x70 = 0x7B.
            translated = (keycode - KeyEvent.KEYCODE_F1) + 0x70;
        } else {
            switch (keycode) {
                case KeyEvent.KEYCODE_ALT_LEFT: translated = 0xA4; break;
                case KeyEvent.KEYCODE_ALT_RIGHT: translated = 0xA5; break;
                case KeyEvent.KEYCODE_SHIFT_LEFT: translated = 0xA0; break;
                case KeyEvent.KEYCODE_SHIFT_RIGHT: translated = 0xA1; break;
                case KeyEvent.KEYCODE_CTRL_LEFT: translated = 0xA2; break;
                case KeyEvent.KEYCODE_CTRL_RIGHT: translated = 0xA3; break;
                case KeyEvent.KEYCODE_META_LEFT: translated = 0x5B; break;
                case KeyEvent.KEYCODE_META_RIGHT: translated = 0x5C; break;
                case KeyEvent.KEYCODE_MENU: translated = 0x5D; break;
                case KeyEvent.KEYCODE_DPAD_LEFT: translated = 0x25; break;
                case KeyEvent.KEYCODE_DPAD_UP: translated = 0x26; break;
                case KeyEvent.KEYCODE_DPAD_RIGHT: translated = 0x27; break;
                case KeyEvent.KEYCODE_DPAD_DOWN: translated = 0x28; break;
                case KeyEvent.KEYCODE_DEL: translated = 0x08; break;
                case KeyEvent.KEYCODE_TAB: translated = 0x09; break;
                // Both Enter keys send the same code, so the host cannot tell them apart.
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_NUMPAD_ENTER: translated = 0x0D; break;
                case KeyEvent.KEYCODE_BREAK: translated = 0x13; break;
                case KeyEvent.KEYCODE_CAPS_LOCK: translated = 0x14; break;
                case KeyEvent.KEYCODE_ESCAPE: translated = 0x1B; break;
                case KeyEvent.KEYCODE_SPACE: translated = 0x20; break;
                case KeyEvent.KEYCODE_PAGE_UP: translated = 0x21; break;
                case KeyEvent.KEYCODE_PAGE_DOWN: translated = 0x22; break;
                case KeyEvent.KEYCODE_MOVE_END: translated = 0x23; break;
                case KeyEvent.KEYCODE_MOVE_HOME: translated = 0x24; break;
                case KeyEvent.KEYCODE_SYSRQ: translated = 0x2C; break;
                case KeyEvent.KEYCODE_INSERT: translated = 0x2D; break;
                case KeyEvent.KEYCODE_FORWARD_DEL: translated = 0x2E; break;
                case KeyEvent.KEYCODE_NUMPAD_MULTIPLY: translated = 0x6A; break;
                case KeyEvent.KEYCODE_NUMPAD_ADD: translated = 0x6B; break;
                case KeyEvent.KEYCODE_NUMPAD_SUBTRACT: translated = 0x6D; break;
                case KeyEvent.KEYCODE_NUMPAD_DOT: translated = 0x6E; break;
                case KeyEvent.KEYCODE_NUMPAD_DIVIDE: translated = 0x6F; break;
                case KeyEvent.KEYCODE_NUM_LOCK: translated = 0x90; break;
                case KeyEvent.KEYCODE_SCROLL_LOCK: translated = 0x91; break;
                case KeyEvent.KEYCODE_SEMICOLON: translated = 0xBA; break;
                // EQUALS and PLUS both send the same code.
                case KeyEvent.KEYCODE_EQUALS:
                case KeyEvent.KEYCODE_PLUS: translated = 0xBB; break;
                case KeyEvent.KEYCODE_COMMA: translated = 0xBC; break;
                case KeyEvent.KEYCODE_MINUS: translated = 0xBD; break;
                case KeyEvent.KEYCODE_PERIOD: translated = 0xBE; break;
                case KeyEvent.KEYCODE_SLASH: translated = 0xBF; break;
                case KeyEvent.KEYCODE_GRAVE: translated = 0xC0; break;
                case KeyEvent.KEYCODE_LEFT_BRACKET: translated = 0xDB; break;
                case KeyEvent.KEYCODE_BACKSLASH: translated = 0xDC; break;
                case KeyEvent.KEYCODE_RIGHT_BRACKET: translated = 0xDD; break;
                case KeyEvent.KEYCODE_APOSTROPHE: translated = 0xDE; break;
                // Returns before the prefix is added, so an unsupported key yields 0 rather than
                // 0x8000.
                default: return 0;
            }
        }
        // Packs prefix and code. For KEYCODE_A, (0x80 << 8) | 0x41 = 0x8041, which reads as -32703
        // as a signed short because the prefix sets the top bit.
        return (short) ((KEY_PREFIX << 8) | translated);
    }

    /**
     * Key down and key up differ only in the action byte passed to sendKeyboardInput. The
     * modifiers go through unchanged.
     */
    public void sendKeyDown(short translated, byte modifiers) {
        conn.sendKeyboardInput(translated, (byte) 3, modifiers);
    }

    public void sendKeyUp(short translated, byte modifiers) {
        conn.sendKeyboardInput(translated, (byte) 4, modifiers);
    }
}
