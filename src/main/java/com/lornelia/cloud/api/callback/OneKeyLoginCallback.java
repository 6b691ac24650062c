/*
 * Delivers a OneKeyLoginRes on success or a failure message.
 */
package com.lornelia.cloud.api.callback;

import com.lornelia.cloud.data.io.login.OneKeyLoginRes;

public interface OneKeyLoginCallback {

    void onSuccess(OneKeyLoginRes result);

    void onFailure(String msg);
}
