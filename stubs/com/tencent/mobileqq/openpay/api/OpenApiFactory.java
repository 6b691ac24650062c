// Stand-in for the QQ wallet SDK (com.tencent.mobileqq.openpay): no QQ app is reached. The
// stand-in plays an installed QQ that supports "pay"; execApi() records each payment request in
// OpenApiFactory.sent and pays nothing, so every order stays unpaid.
package com.tencent.mobileqq.openpay.api;

import android.content.Context;

import com.tencent.mobileqq.openpay.data.pay.PayApi;

import java.util.ArrayList;
import java.util.List;

public class OpenApiFactory {
    /** Every payment request handed to QQ, oldest first, for a run or a test to read back. */
    public static final List<PayApi> sent = new ArrayList<>();

    public static IOpenApi getInstance(Context context, String appId) {
        return new IOpenApi() {
            @Override
            public boolean isMobileQQInstalled() {
                return true;
            }

            @Override
            public boolean isMobileQQSupportApi(String api) {
                return "pay".equals(api);
            }

            @Override
            public boolean execApi(PayApi api) {
                sent.add(api);
                return true;
            }
        };
    }
}
