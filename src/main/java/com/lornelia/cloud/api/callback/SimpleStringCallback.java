/*
 * Offers a flag-plus-message result and a separate failure-message call.
 */
package com.lornelia.cloud.api.callback;

public interface SimpleStringCallback {

    void onResult(boolean state, String msg);

    void onFailure(String errMsg);
}
