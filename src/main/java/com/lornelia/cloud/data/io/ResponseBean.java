/*
 * Holds a reply's success flag, message and typed payload; the flag and message have only getters
 * here, while the payload can also be replaced through setData.
 */
package com.lornelia.cloud.data.io;

/**
 * Reply envelope: result, message and a typed payload.
 */
public class ResponseBean<T> {
    private boolean isSuccess;
    private String msg;
    private T data;

    public boolean isSuccess() {
        return isSuccess;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
