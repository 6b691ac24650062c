package com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.widget;

/**
 * The footer of the keyboard lists while a further page loads.
 */
public class LoadMoreView {
}
