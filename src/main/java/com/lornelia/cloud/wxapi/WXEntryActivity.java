/*
 * Entry screen for WeChat callbacks: each launch or new intent is handed to the shared App.wxApi,
 * and then the activity finishes at once. Of the responses, only sign-in answers are acted on, and
 * they are forwarded to WechatApi.
 */
package com.lornelia.cloud.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lornelia.cloud.App;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * The screen WeChat answers to: it passes the sign-in answer to WechatApi and closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.wxApi.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current when this instance is reused.
        setIntent(intent);
        App.wxApi.handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            // errCode 0 means success; only then is the authorization code passed on, otherwise
            // null together with WeChat's error text.
            boolean success = resp.errCode == 0;
            WechatApi.getInstance().onLoginResult(success, success ? ((SendAuth.Resp) resp).code : null, resp.errStr);
        }
    }
}
