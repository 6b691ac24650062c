package com.lornelia.cloud.data.io.user;

import com.lornelia.cloud.data.io.ResponseBean;

/**
 * Reply of the debug activation code check.
 */
public class ActivationCodeRes extends ResponseBean<Object> {
}
