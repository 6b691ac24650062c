/*
 * Reports state and message, or delivers the ServiceType list together with its KindsData.
 */
package com.lornelia.cloud.api.callback;

import com.lornelia.cloud.bean.KindsData;
import com.lornelia.cloud.bean.ServiceType;

import java.util.List;

public interface ServiceKindsCallback {

    void onResult(boolean state, String msg);

    void onKinds(List<ServiceType> list, KindsData data);
}
