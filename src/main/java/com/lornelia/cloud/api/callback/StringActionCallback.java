/*
 * onStart takes a userId string, and success and failure each carry one string.
 */
package com.lornelia.cloud.api.callback;

/**
 * 开始/成功/失败Callback
 */
public interface StringActionCallback {

    void onStart(String userId);

    void onSuccess(String data);

    void onFailure(String msg);
}
