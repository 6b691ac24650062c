/*
 * Delivers one data string on success or a failure message.
 */
package com.lornelia.cloud.api.callback;

public interface StringSuccessFailureCallback {

    void onSuccess(String data);

    void onFailure(String msg);
}
