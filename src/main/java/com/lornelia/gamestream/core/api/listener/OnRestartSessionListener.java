/*
 * Receives the restart-session answer from SiteApi, or a DLFailLog when the request fails.
 */
package com.lornelia.gamestream.core.api.listener;

import com.lornelia.base.io.DLFailLog;
import com.lornelia.gamestream.core.io.sessionapp.RestartSessionRes;

public interface OnRestartSessionListener {
    void onRestartSessionSuccess(RestartSessionRes res);

    void onRestartSessionFailed(DLFailLog log);
}
