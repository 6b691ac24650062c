/*
 * Receives one result call with a success flag, ConnectServiceByAssistRes data and a message.
 */
package com.lornelia.cloud.api.callback;

import com.lornelia.cloud.data.io.connect.ConnectServiceByAssistRes;

public interface ConnectByAssistCallback {

    void onResult(boolean state, ConnectServiceByAssistRes data, String msg);
}
