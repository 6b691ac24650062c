/*
 * Failure arrives as a flag with error text, and success as a SimpleResult object.
 */
package com.lornelia.cloud.api.callback;

import com.lornelia.cloud.bean.SimpleResult;

public interface SimpleResultCallback {

    /**
     * 失败回调
     */
    void onResult(boolean state, String errorMsg);

    /**
     * 成功回调
     */
    void onSuccess(SimpleResult data);



}
