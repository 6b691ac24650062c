/*
 * onStart carries no data, and the result carries a success flag and a message.
 */
package com.lornelia.cloud.api.callback;

/**
 * 开始/结果Callback
 */
public interface VoidResultCallback {

    void onStart();

    void onResult(boolean isSuccess, String msg);
}
