/*
 * Receives a success flag, OneKeyLoginRes data and a message in one call.
 */
package com.lornelia.cloud.api.callback;

import com.lornelia.cloud.data.io.login.OneKeyLoginRes;

public interface OneKeyLoginResultCallback {
    void onResult(boolean state, OneKeyLoginRes data, String msg);
}
