package com.fennevia.util;

/**
 * Parses a number, giving the default for text that is not one.
 */
public class NumberParser {

    public static int parseInt(String text, int defaultValue) {
        try {
            // Surrounding whitespace is allowed; null, empty or out-of-int-range text gives the
            // default.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return defaultValue;
        }
    }
}
