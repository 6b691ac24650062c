/*
 * Receives a success flag, a SetQueueAssistRes result and a message in one call.
 */
package com.lornelia.cloud.api.callback;

import com.lornelia.cloud.data.io.user.SetQueueAssistRes;

public interface SetQueueAssistCallback {

    void onResult(boolean state, SetQueueAssistRes setQueueAssistRes, String msg);
}
