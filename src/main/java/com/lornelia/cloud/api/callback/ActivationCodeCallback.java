/*
 * Receives a success flag, an ActivationCodeRes result and a message together.
 */
package com.lornelia.cloud.api.callback;

import com.lornelia.cloud.data.io.user.ActivationCodeRes;

public interface ActivationCodeCallback {
    void onResult(boolean state, ActivationCodeRes data, String msg);
}
