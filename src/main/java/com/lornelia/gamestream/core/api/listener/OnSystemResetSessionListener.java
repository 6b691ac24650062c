/*
 * Receives the system reset answer from SiteApi as the parsed response, or a DLFailLog on failure.
 */
package com.lornelia.gamestream.core.api.listener;

import com.lornelia.base.io.DLFailLog;
import com.lornelia.gamestream.core.io.sessionapp.SystemResetSessionRes;

public interface OnSystemResetSessionListener {
    void onSystemResetSessionSuccess(SystemResetSessionRes res);

    void onSystemResetSessionFailed(DLFailLog log);
}
