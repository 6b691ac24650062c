/*
 * Receives a like toggle request's outcome, with untyped Object data.
 */
package com.lornelia.gamestream.core.widget.virtualkeyboardview.api.listener;

public interface LikeKeyboardListener extends KeyboardListener<Object> {
}
