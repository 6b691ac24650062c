package com.lornelia.cloud.data.io.verification;

import com.lornelia.cloud.data.io.ResponseBean;

/**
 * Reply of an SMS or voice code request.
 */
public class VerificationRes extends ResponseBean<Object> {
    /**
     * ResponseBean has no code field, so this reply declares its own.
     */
    private int code;

    public int getCode() {
        return code;
    }
}
