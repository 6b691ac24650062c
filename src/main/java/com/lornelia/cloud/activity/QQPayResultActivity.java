/*
 * Receives QQ wallet's pay reply: a fresh launch and a reused instance both hand their intent to
 * the QQ open API, which calls onOpenResponse. Only pay responses go on to PayManager.payResultUI;
 * other types are ignored.
 */
package com.lornelia.cloud.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lornelia.cloud.util.PayManager;
import com.tencent.mobileqq.openpay.api.IOpenApiListener;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.base.BaseResponse;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

/**
 * The screen QQ wallet answers a payment to, through the callback scheme PayManager.launchQQPay sets: the result of
 * the order in PayManager.payCode.
 */
public class QQPayResultActivity extends Activity implements IOpenApiListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OpenApiFactory.getInstance(this, "").handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent pointing at the newest reply.
        setIntent(intent);
        OpenApiFactory.getInstance(this, "").handleIntent(intent, this);
    }

    @Override
    public void onOpenResponse(BaseResponse response) {
        // Any other retCode is passed as neither success nor cancel.
        if (response instanceof PayResponse) {
            // 0 支付成功，-1 用户取消
            PayManager.payResultUI(this, response.retCode == 0, response.retCode == -1, PayManager.payCode);
        }
    }
}
