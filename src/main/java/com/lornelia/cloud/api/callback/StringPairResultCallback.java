/*
 * Delivers a data string with a message on success, or a failure message.
 */
package com.lornelia.cloud.api.callback;

public interface StringPairResultCallback {

    void onSuccess(String data, String msg);

    void onFailure(String msg);
}
