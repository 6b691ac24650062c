package com.lornelia.base.communication.nvstream.exception;

import java.io.IOException;

/**
 * A stream thread was interrupted; the code tells which one.
 */
public class StreamInterruptedException extends IOException {
    /**
     * Kept apart from the message so callers can branch on it.
     */
    private final int errorCode;

    public StreamInterruptedException(int errorCode) {
        // For example, code 3 gives "Stream interrupted: 3".
        super("Stream interrupted: " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
