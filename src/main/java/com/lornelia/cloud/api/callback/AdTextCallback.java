/*
 * Reports state and message separately from the AdText list and its full ApiResponse wrapper.
 */
package com.lornelia.cloud.api.callback;

import com.lornelia.cloud.bean.AdText;
import com.lornelia.cloud.mode.ApiResponse;

import java.util.List;

public interface AdTextCallback {

    void onResult(boolean state, String msg);

    void onResponse(List<AdText> newList, ApiResponse<List<AdText>> response);
}
