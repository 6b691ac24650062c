package com.lornelia.gamestream.core.widget.virtualkeyboardview.bean;

import com.lornelia.gamestream.core.io.im.BaseIMRes;

/**
 * The keyboard store's answers: status (10000 success), message and data.
 */
public class ApiResponse<T> extends BaseIMRes<T> {
}
