/*
 * Offers an error-only report and a flag-plus-message result as separate calls.
 */
package com.lornelia.cloud.api.callback;

public interface ErrorMessageCallback {
    void onError(String error);
    void onResult(boolean state, String msg);
}
