/*
 * Reports state and message, or an ApiResponse of Connect.QueBean together with an extra string.
 */
package com.lornelia.cloud.api.callback;

import com.lornelia.cloud.bean.Connect;
import com.lornelia.cloud.mode.ApiResponse;

public interface QueueCallback {

    void onResult(boolean state, String msg);

    void onResponse(ApiResponse<Connect.QueBean> response, String str);
}
