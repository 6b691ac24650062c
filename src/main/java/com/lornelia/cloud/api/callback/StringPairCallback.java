/*
 * Reports state and message, or a data string with an address to ping.
 */
package com.lornelia.cloud.api.callback;

public interface StringPairCallback {

    void onResult(boolean state, String msg);

    void onInfo(String data, String addrToPing);
}
