/*
 * Reports data with state and message, or two strings: a ping address and a keyword.
 */
package com.lornelia.cloud.api.callback;

public interface PairStringCallback {

    void onResult(String data, boolean state, String msg);

    void onSuccess(String pingAddr, String keyword);
}
