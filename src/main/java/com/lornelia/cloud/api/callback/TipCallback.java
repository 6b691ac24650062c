/*
 * Delivers an ApiResponse of TipBeanData with a message, or a state-and-message result.
 */
package com.lornelia.cloud.api.callback;

import com.lornelia.cloud.bean.TipBeanData;
import com.lornelia.cloud.mode.ApiResponse;

public interface TipCallback {
    void onResponse(ApiResponse<TipBeanData> response, String msg);

    void onResult(boolean state, String msg);
}
