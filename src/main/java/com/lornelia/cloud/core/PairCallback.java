package com.lornelia.cloud.core;

/**
 * Two results handed back to the caller at once.
 */
public interface PairCallback<A, B> {

    /**
     * Both values arrive in the same call, so the receiver sees them together.
     */
    void onResult(A a, B b);
}
