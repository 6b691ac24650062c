/*
 * Receives one page of the user's own keyboards as a list of KeyboardConfigNew.
 */
package com.lornelia.gamestream.core.widget.virtualkeyboardview.api.listener;

import com.lornelia.gamestream.core.widget.virtualkeyboardview.bean.KeyboardConfigNew;

import java.util.List;

public interface MyKeyboardListListener extends KeyboardListener<List<KeyboardConfigNew>> {
}
