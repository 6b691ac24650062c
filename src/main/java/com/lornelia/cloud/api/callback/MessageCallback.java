/*
 * Reports state and message, or delivers a MessageBean through onMessage.
 */
package com.lornelia.cloud.api.callback;

import com.lornelia.cloud.bean.MessageBean;

public interface MessageCallback {

    void onResult(boolean state, String msg);

    void onMessage(MessageBean info);
}
