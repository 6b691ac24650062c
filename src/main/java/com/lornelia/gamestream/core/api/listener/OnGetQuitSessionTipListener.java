/*
 * Receives the quit-session tip from SiteApi, or a DLFailLog when the request fails.
 */
package com.lornelia.gamestream.core.api.listener;

import com.lornelia.base.io.DLFailLog;
import com.lornelia.gamestream.core.io.sessionapp.QuitSessionTipRes;

public interface OnGetQuitSessionTipListener {
    void onQuitSessionTipSuccess(QuitSessionTipRes res);

    void onQuitSessionTipFailed(DLFailLog log);
}
