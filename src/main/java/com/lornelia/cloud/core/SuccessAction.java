package com.lornelia.cloud.core;

/**
 * What runs once every rule of a ValidatorChain has passed.
 */
public interface SuccessAction {

    /**
     * Runs only after every rule has passed; it is not called if any rule fails.
     */
    void onSuccess();
}
