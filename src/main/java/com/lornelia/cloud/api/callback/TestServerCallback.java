/*
 * Receives a success flag, TestServerRes data and a message in one call.
 */
package com.lornelia.cloud.api.callback;

import com.lornelia.cloud.data.io.connect.TestServerRes;

public interface TestServerCallback {
    void onResult(boolean state, TestServerRes data, String msg);
}
