/*
 * Receives a category-list request's outcome, whose data is a list of ClassifyData.
 */
package com.lornelia.gamestream.core.widget.virtualkeyboardview.api.listener;

import com.lornelia.gamestream.core.widget.virtualkeyboardview.bean.ClassifyData;

import java.util.List;

public interface ClassifyListener extends KeyboardListener<List<ClassifyData>> {
}
