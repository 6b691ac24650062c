package com.lornelia.cloud.mode;

import com.lornelia.cloud.data.io.ResponseBean;

/**
 * Reply envelope of the app's hosts: result, status code, message, display hint ("box") and a typed payload.
 */
public class ApiResponse<T> extends ResponseBean<T> {
    private int status;
    private String show;

    /**
     * status is a separate code from isSuccess; neither is derived from the other here.
     */
    public int getStatus() {
        return status;
    }

    public String getShow() {
        return show;
    }
}
