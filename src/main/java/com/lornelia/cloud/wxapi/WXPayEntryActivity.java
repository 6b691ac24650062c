/*
 * Receives WeChat payment callbacks through App.wxApi and passes each PayResp to
 * PayManager.payResultUI, with success and cancel flags and the order code cached under
 * PAY_CODE_KEY. Unlike the sign-in screen, this activity does not finish itself after handling the
 * intent.
 */
package com.lornelia.cloud.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lornelia.cloud.App;
import com.lornelia.cloud.util.AppCacheHelper;
import com.lornelia.cloud.util.PayManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * The screen WeChat answers a payment to: the result of the order PayManager stored under PAY_CODE_KEY.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        App.wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Any errCode other than 0 or -2, such as a failure, arrives with both flags false.
        if (resp instanceof PayResp) {
            // 0 支付成功，-2 用户取消
            PayManager.payResultUI(this, resp.errCode == 0, resp.errCode == -2, AppCacheHelper.getString(AppCacheHelper.PAY_CODE_KEY));
        }
    }
}
