package com.lornelia.gamestream.core.widget.virtualkeyboardview.api.listener;

import com.lornelia.gamestream.core.widget.virtualkeyboardview.bean.ApiResponse;

/**
 * The outcome of saving or deleting a custom keyboard.
 */
public interface UploadCallback {
    /**
     * Raw type: from doUploadKeyboard its data is a KeyboardPart. The status may still be a
     * failure.
     */
    void onUploadSuccess(ApiResponse bean);

    /**
     * Gets the same text as KeyboardListener.onFail, possibly null or empty.
     */
    void onUploadFaile(String error);
}
