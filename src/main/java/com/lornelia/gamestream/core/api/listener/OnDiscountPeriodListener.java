/*
 * Receives SiteApi's discount period answer as the parsed response, or a DLFailLog when it fails.
 */
package com.lornelia.gamestream.core.api.listener;

import com.lornelia.base.io.DLFailLog;
import com.lornelia.gamestream.core.io.sessionapp.DiscountPeriodRes;

public interface OnDiscountPeriodListener {
    void onDiscountPeriodSuccess(DiscountPeriodRes res);

    void onDiscountPeriodFailed(DLFailLog log);
}
