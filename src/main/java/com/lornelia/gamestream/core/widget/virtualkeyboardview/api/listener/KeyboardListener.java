package com.lornelia.gamestream.core.widget.virtualkeyboardview.api.listener;

import com.lornelia.gamestream.core.widget.virtualkeyboardview.bean.ApiResponse;

/**
 * The outcome of one keyboard store request.
 */
public interface KeyboardListener<T> {
    /**
     * Called for every parsed answer, also when its status is not success; check isSuccess before
     * using data.
     */
    void onSuccess(ApiResponse<T> response);

    /**
     * error is the HTTP reason text or the exception's message, either of which may be null or
     * empty.
     */
    void onFail(String error);
}
