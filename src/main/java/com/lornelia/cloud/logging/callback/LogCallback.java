package com.lornelia.cloud.logging.callback;

import com.lornelia.base.io.DLFailLog;
import com.lornelia.cloud.bean.SimpleResult;

/**
 * Result of a log upload to the stat host.
 */
public interface LogCallback {
    void onSuccess(SimpleResult result);

    /**
     * Receives the failure record rather than an exception.
     */
    void onFail(DLFailLog failLog);
}
