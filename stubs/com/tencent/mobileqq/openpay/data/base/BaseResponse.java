// Stand-in for the QQ wallet SDK's answer base type: retCode 0 is success, -1 cancelled by the user.
package com.tencent.mobileqq.openpay.data.base;

public abstract class BaseResponse {
    public int retCode;
}
