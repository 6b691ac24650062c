/*
 * Reports a popup-window flag along with state and message, and separately the Found list with its
 * ApiResponse.
 */
package com.lornelia.cloud.api.callback;

import com.lornelia.cloud.bean.Found;
import com.lornelia.cloud.mode.ApiResponse;

import java.util.List;

public interface FoundCallback {
    void onResult(boolean havePopWindow, boolean state, String msg);

    void onResponse(List<Found> founds, ApiResponse<List<Found>> response);
}
