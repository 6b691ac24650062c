/*
 * Failure arrives as a flag with a message, and success as a ServiceState object.
 */
package com.lornelia.cloud.api.callback;

import com.lornelia.cloud.bean.ServiceState;

public interface ServiceStateCallback {

     /**
      * 失败回调
      */
     void onResult(boolean state, String msg);

     /**
      * 成功回调
      */
     void onSuccess(ServiceState serviceState);

}
