/*
 * Reports state and message, or delivers a PayComfirm object through onSuccess.
 */
package com.lornelia.cloud.api.callback;

import com.lornelia.cloud.bean.PayComfirm;

public interface PayConfirmCallback {
    void onResult(boolean state, String msg);

    void onSuccess(PayComfirm pay);
}
