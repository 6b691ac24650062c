/*
 * Receives a success flag, RepairServerRes data and a message in one call.
 */
package com.lornelia.cloud.api.callback;

import com.lornelia.cloud.data.io.connect.RepairServerRes;

public interface RepairServerCallback {

    void onResult(boolean state, RepairServerRes data, String msg);
}
