/*
 * Receives SiteApi's quit-session-app answer, or a DLFailLog when the request fails.
 */
package com.lornelia.gamestream.core.api.listener;

import com.lornelia.base.io.DLFailLog;
import com.lornelia.gamestream.core.io.sessionapp.QuitSessionAppRes;

public interface OnQuitSessionAppListener {
    void onQuitSessionAppSuccess(QuitSessionAppRes res);

    void onQuitSessionAppFailed(DLFailLog log);
}
