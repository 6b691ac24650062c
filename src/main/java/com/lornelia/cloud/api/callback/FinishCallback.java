/*
 * Signals completion without data, and separately reports a boolean result.
 */
package com.lornelia.cloud.api.callback;

public interface FinishCallback {

    void onFinish();

    void onResult(boolean result);
}
