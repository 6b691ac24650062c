/*
 * Receives a success flag, GetIpRes data and a message in one call.
 */
package com.lornelia.cloud.api.callback;

import com.lornelia.cloud.data.io.connect.GetIpRes;

/**
 * 获取Ip结果Callback
 */
public interface GetIpCallback {

    void onResult(boolean state, GetIpRes data, String msg);

}
