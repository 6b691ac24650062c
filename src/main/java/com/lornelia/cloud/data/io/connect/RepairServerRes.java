package com.lornelia.cloud.data.io.connect;

import com.lornelia.cloud.data.io.ResponseBean;

/**
 * Reply of a repair request.
 */
public class RepairServerRes extends ResponseBean<Object> {
}
