// Stand-in for the QQ wallet SDK's handler of the answer QQ hands back through the callback scheme.
package com.tencent.mobileqq.openpay.api;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public interface IOpenApiListener {
    void onOpenResponse(BaseResponse response);
}
