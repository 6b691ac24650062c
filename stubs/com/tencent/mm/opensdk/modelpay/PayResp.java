// Stand-in for the WeChat OpenSDK's payment answer, handed to the app's wxapi.WXPayEntryActivity.
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
    public static final int COMMAND = 5;

    @Override
    public int getType() {
        return COMMAND;
    }
}
