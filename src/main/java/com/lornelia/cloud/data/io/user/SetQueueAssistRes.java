package com.lornelia.cloud.data.io.user;

import com.lornelia.cloud.data.io.ResponseBean;

/**
 * Reply of the queue-assist switch.
 */
public class SetQueueAssistRes extends ResponseBean<Object> {
}
