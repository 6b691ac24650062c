/*
 * Reports a numeric code with success and a message, or a code with any number of messages.
 */
package com.lornelia.cloud.api.callback;

public interface IntResultCallback {

    void onResult(int code, boolean isSuccess, String msg);

    void onMessages(int code, String... msg);
}
