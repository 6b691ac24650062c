/*
 * Receives a success flag, TestDelayServerData and a message in one call.
 */
package com.lornelia.cloud.api.callback;

import com.lornelia.cloud.bean.TestDelayServerData;

public interface TestDelayCallback {
    void onResult(boolean state, TestDelayServerData data, String msg);
}
