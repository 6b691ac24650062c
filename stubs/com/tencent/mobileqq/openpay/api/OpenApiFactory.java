// Stand-in for the QQ wallet SDK (com.tencent.mobileqq.openpay): no QQ app is reached. The
// stand-in plays an installed QQ that supports "pay"; execApi() records each payment request in
// OpenApiFactory.sent and answers it as QQ does, through the request's callbackScheme (the app's
// screen with that scheme's intent filter), with a cancelled answer (retCode -1): nothing is paid,
// and only a test's own answerWith() call may make it answer otherwise.
package com.tencent.mobileqq.openpay.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

import java.util.ArrayList;
import java.util.List;

public class OpenApiFactory {
    /** Every payment request handed to QQ, oldest first, for a run or a test to read back. */
    public static final List<PayApi> sent = new ArrayList<>();
    public static final int PAY_CANCELLED = -1;
    private static int retCode = PAY_CANCELLED;

    /** For tests only: the retCode the next payments answer (0 paid, -1 cancelled, else failed). */
    public static void answerWith(int code) {
        retCode = code;
    }

    public static IOpenApi getInstance(Context context, String appId) {
        final Context app = context.getApplicationContext();
        return new IOpenApi() {
            @Override
            public boolean isMobileQQInstalled() {
                // Always true, unlike the QQ wallet SDK, which checks that QQ is installed on the
                // device.
                return true;
            }

            @Override
            public boolean isMobileQQSupportApi(String api) {
                return "pay".equals(api);
            }

            @Override
            public boolean execApi(PayApi api) {
                sent.add(api);
                Intent answer = new Intent(Intent.ACTION_VIEW, Uri.parse(api.callbackScheme + "://pay"))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("qwallet_standin_retcode", retCode);
                ResolveInfo screen = app.getPackageManager().resolveActivity(answer, 0);
                if (screen == null) return false;
                app.startActivity(answer.setClassName(screen.activityInfo.packageName, screen.activityInfo.name));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IOpenApiListener listener) {
                if (intent == null || !intent.hasExtra("qwallet_standin_retcode")) return false;
                PayResponse response = new PayResponse();
                response.retCode = intent.getIntExtra("qwallet_standin_retcode", PAY_CANCELLED);
                listener.onOpenResponse(response);
                return true;
            }
        };
    }
}
