/*
 * Reports success with a message, or a standalone message through onMessage.
 */
package com.lornelia.cloud.api.callback;

public interface SimpleMessageCallback {

    void onResult(boolean isSuccess, String msg);

    void onMessage(String msg);
}
