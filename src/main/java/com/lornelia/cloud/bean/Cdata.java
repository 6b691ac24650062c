package com.lornelia.cloud.bean;

/**
 * Consume data of a connect reply, sent back when a server is cancelled.
 */
public class Cdata {
    /**
     * resid is sent back when the server is cancelled.
     */
    private String resid;

    public String getResid() {
        return resid;
    }
}
