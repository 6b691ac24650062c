/*
 * Delivers an AlicomParamsRes result on success or a failure message.
 */
package com.lornelia.cloud.api.callback;

import com.lornelia.cloud.data.io.login.AlicomParamsRes;

public interface AlicomParamsCallback {
    void onSuccess(AlicomParamsRes result);
    void onFailure(String msg);
}
