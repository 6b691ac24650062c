// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): no WeChat app is reached. The
// stand-in plays an installed WeChat that supports payment; sendReq() records each request in
// WXAPIFactory.sent and pays nothing, so every order stays unpaid.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
    /** WeChat's API level that first supports payment. */
    public static final int PAY_SUPPORTED_SDK_INT = 0x22000001;
    /** Every request sent to WeChat, oldest first, for a run or a test to read back. */
    public static final List<BaseReq> sent = new ArrayList<>();

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public int getWXAppSupportAPI() {
                return PAY_SUPPORTED_SDK_INT;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                sent.add(req);
                return true;
            }
        };
    }
}
