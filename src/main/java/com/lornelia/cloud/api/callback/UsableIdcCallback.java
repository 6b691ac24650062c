/*
 * Reports state and message, or an ApiResponse of UsableIdc plus a ping flag and the address to
 * ping.
 */
package com.lornelia.cloud.api.callback;

import com.lornelia.cloud.bean.UsableIdc;
import com.lornelia.cloud.mode.ApiResponse;

public interface UsableIdcCallback {

    void onResult(boolean state, String msg);

    void onResponse(ApiResponse<UsableIdc> response, boolean needPing, String addrToPing);
}
