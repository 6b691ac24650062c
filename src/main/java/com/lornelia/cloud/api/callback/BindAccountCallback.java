/*
 * Receives bind and unbind outcomes. AccountBindingApi calls the matching method with null data
 * and a message when a request fails.
 */
package com.lornelia.cloud.api.callback;

import com.lornelia.cloud.data.io.accountbinding.AccountBindingRes;

public interface BindAccountCallback {
    /**
     * 绑定结果
     */
    void onBindResult(boolean state, AccountBindingRes data, String msg);

    /**
     * 解除绑定结果
     */
    void onUnbindResult(boolean state, AccountBindingRes data, String msg);
}
