/*
 * Reports state and message, or three strings: service ID, number and task ID.
 */
package com.lornelia.cloud.api.callback;

public interface TripleStringCallback {

    void onResult(boolean state, String msg);

    void onSuccess(String serviceID, String num, String taskID);
}
