/*
 * Delivers a list of UseServiceInfo.DataBean on success, or a failure message.
 */
package com.lornelia.cloud.api.callback;

import com.lornelia.cloud.bean.UseServiceInfo;

import java.util.List;

public interface UseServiceCallback {

    void onFailure(String msg);

    void onSuccess(List<UseServiceInfo.DataBean> mUseServiceInfoList);

}
