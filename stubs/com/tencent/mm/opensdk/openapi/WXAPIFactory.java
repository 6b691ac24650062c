// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): no WeChat app is reached. The
// stand-in plays an installed WeChat that supports payment, and records every request in
// WXAPIFactory.sent. A sign-in request (SendAuth.Req) is answered as WeChat does, by starting the
// app's <package>.wxapi.WXEntryActivity, whose handleIntent() call gets a code for a local test
// identity (the backend stand-in decides the rest). A payment request (PayReq) is answered by
// starting the app's <package>.wxapi.WXPayEntryActivity with a cancelled answer (-2): nothing is
// paid, and only a test's own answerPayWith() call may make it answer otherwise.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class WXAPIFactory {
    /** WeChat's API level that first supports payment. */
    public static final int PAY_SUPPORTED_SDK_INT = 0x22000001;
    /** Every request sent to WeChat, oldest first, for a run or a test to read back. */
    public static final List<BaseReq> sent = new ArrayList<>();
    public static final int PAY_CANCELLED = -2;
    private static int payAnswer = PAY_CANCELLED;

    /** For tests only: the errCode the next payments answer (0 paid, -2 cancelled, else failed). */
    public static void answerPayWith(int errCode) {
        payAnswer = errCode;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        final Context app = context.getApplicationContext();
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                // Always true, unlike the OpenSDK, which checks that WeChat is installed on the
                // device.
                return true;
            }

            @Override
            public int getWXAppSupportAPI() {
                // A fixed level; the OpenSDK reads the level of the installed WeChat.
                return PAY_SUPPORTED_SDK_INT;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                sent.add(req);
                if (req instanceof SendAuth.Req) {
                    app.startActivity(new Intent()
                            .setClassName(app, app.getPackageName() + ".wxapi.WXEntryActivity")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra("wx_standin_command", SendAuth.COMMAND)
                            .putExtra("wx_standin_code", "WXTESTCODE" + UUID.randomUUID().toString().replace("-", ""))
                            .putExtra("wx_standin_state", ((SendAuth.Req) req).state));
                } else if (req instanceof PayReq) {
                    app.startActivity(new Intent()
                            .setClassName(app, app.getPackageName() + ".wxapi.WXPayEntryActivity")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra("wx_standin_command", PayResp.COMMAND)
                            .putExtra("wx_standin_code", payAnswer));
                }
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                int command = intent == null ? 0 : intent.getIntExtra("wx_standin_command", 0);
                if (command == PayResp.COMMAND) {
                    PayResp resp = new PayResp();
                    resp.errCode = intent.getIntExtra("wx_standin_code", PAY_CANCELLED);
                    handler.onResp(resp);
                    return true;
                }
                if (command != SendAuth.COMMAND) return false;
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.code = intent.getStringExtra("wx_standin_code");
                resp.state = intent.getStringExtra("wx_standin_state");
                handler.onResp(resp);
                return true;
            }
        };
    }
}
