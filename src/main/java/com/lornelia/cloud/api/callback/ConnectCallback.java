/*
 * Delivers a Connect object on success or an error string on failure.
 */
package com.lornelia.cloud.api.callback;

import com.lornelia.cloud.bean.Connect;

public interface ConnectCallback {
    void onSuccess(Connect connect);
    void onFailure(String error);
}
