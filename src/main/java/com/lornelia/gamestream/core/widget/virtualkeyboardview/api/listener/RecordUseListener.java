/*
 * Receives the outcome of recording a keyboard's use, with untyped data.
 */
package com.lornelia.gamestream.core.widget.virtualkeyboardview.api.listener;

public interface RecordUseListener extends KeyboardListener<Object> {
}
