/*
 * Passes message text, either alone or paired with an integer code.
 */
package com.lornelia.cloud.api.callback;

public interface StringMessageCallback {

    void onMessage(String content);

    void onCodeMessage(int code, String content);
}
