package com.lornelia.cloud.core;

/**
 * One result handed back to the caller.
 */
public interface Callback2<T> {

    /**
     * One call carries one result.
     */
    void onResult(T t);
}
