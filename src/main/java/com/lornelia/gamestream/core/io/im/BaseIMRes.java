package com.lornelia.gamestream.core.io.im;

/**
 * The envelope of the servers' JSON answers and pushed messages: a status (10000 is success), a
 * message and the data.
 */
public class BaseIMRes<T> {
    /**
     * Any other status counts as failure, including the 0 left when the answer has no status at
     * all.
     */
    public static final int STATUS_SUCCESS = 10000;

    private int status;
    private String msg;
    private T data;

    public boolean isSuccess() {
        return status == STATUS_SUCCESS;
    }

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
