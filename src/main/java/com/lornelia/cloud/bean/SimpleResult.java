package com.lornelia.cloud.bean;

import com.lornelia.cloud.mode.ApiResponse;

/**
 * Plain reply: result, status code and message, with the text or url some calls add.
 */
public class SimpleResult extends ApiResponse<Object> {
    /**
     * Only some calls fill txt and url; otherwise they stay null.
     */
    private String txt;
    private String url;

    public String getTxt() {
        return txt;
    }

    public String getUrl() {
        return url;
    }
}
