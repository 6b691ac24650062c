/*
 * Receives a success flag, a Connect object and a message in one call.
 */
package com.lornelia.cloud.api.callback;

import com.lornelia.cloud.bean.Connect;

public interface ConnectResultCallback {

    void onResult(boolean state, Connect connect, String msg);
}
