/*
 * Receives the consumption-by-volume result from SiteApi: the parsed response, or a DLFailLog on
 * failure.
 */
package com.lornelia.gamestream.core.api.listener;

import com.lornelia.base.io.DLFailLog;
import com.lornelia.gamestream.core.io.sessionapp.ConsumptionByVolumeRes;

public interface OnConsumptionByVolumeListener {
    void onConsumptionByVolumeSuccess(ConsumptionByVolumeRes res);

    void onConsumptionByVolumeFailed(DLFailLog log);
}
