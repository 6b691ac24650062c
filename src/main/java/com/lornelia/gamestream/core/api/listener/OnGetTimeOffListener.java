/*
 * Receives SiteApi's get-time-off answer, or a DLFailLog when the request fails.
 */
package com.lornelia.gamestream.core.api.listener;

import com.lornelia.base.io.DLFailLog;
import com.lornelia.gamestream.core.io.sessionapp.GetTimeOffRes;

public interface OnGetTimeOffListener {
    void onGetTimeOffSuccess(GetTimeOffRes res);

    void onGetTimeOffFailed(DLFailLog log);
}
