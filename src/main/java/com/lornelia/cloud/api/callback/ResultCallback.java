/*
 * Receives only a success flag and a message.
 */
package com.lornelia.cloud.api.callback;

public interface ResultCallback {

    void onResult(boolean state, String msg);
}
