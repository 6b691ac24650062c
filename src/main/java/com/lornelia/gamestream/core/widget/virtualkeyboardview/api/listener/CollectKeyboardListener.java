/*
 * Receives a collect toggle request's outcome, with untyped Object data.
 */
package com.lornelia.gamestream.core.widget.virtualkeyboardview.api.listener;

public interface CollectKeyboardListener extends KeyboardListener<Object> {
}
