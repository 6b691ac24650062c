/*
 * Receives the partner consume confirmation from SiteApi, or a DLFailLog when that request fails.
 */
package com.lornelia.gamestream.core.api.listener;

import com.lornelia.base.io.DLFailLog;
import com.lornelia.gamestream.core.io.sessionapp.PartnerConsumeConfirmRes;

public interface OnPartnerConsumeConfirmListener {
    void onPartnerConsumeConfirmSuccess(PartnerConsumeConfirmRes res);

    void onPartnerConsumeConfirmFialed(DLFailLog log);
}
