/*
 * Delivers one string on success or an error string on failure.
 */
package com.lornelia.cloud.api.callback;

public interface StringSuccessErrorCallback {
    void onSuccess(String str);
    void onError(String error);
}
