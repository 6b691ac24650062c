// Stand-in for Alibaba Cloud's carrier one-key login SDK (old 1.x API): no carrier gateway is
// reached. init() tells from the device, as the SDK does, whether one-key login can work: a ready
// SIM with mobile data as the active network; the SIM's number comes from the phone. For vendor
// settings with every field filled, getAuthToken() hands back a new access code for the SIM's
// number, {"accessCode": "number.nonce.HMAC-SHA256(number.nonce, vendor access secret)"}, which the
// app's server (the backend stand-in) checks with the secret it gave out and reads the number from.
// Otherwise, or when init() said no, the token fails.
package com.alicom.phonenumberauthsdk.gatewayauth;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.alicom.phonenumberauthsdk.gatewayauth.model.InitResult;
import com.alicom.phonenumberauthsdk.gatewayauth.model.VendorConfig;

import java.util.List;
import java.util.UUID;

import okio.ByteString;

public class AlicomAuthHelper {
    private static AlicomAuthHelper instance;
    private final Context context;
    private TokenResultListener listener;

    private AlicomAuthHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AlicomAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) instance = new AlicomAuthHelper(context);
        instance.listener = listener;
        return instance;
    }

    /**
     * Does nothing here; the SDK's setDebugMode turns its own logging on or off.
     */
    public void setDebugMode(boolean debug) {
    }

    public InitResult init() {
        TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        boolean simReady = phone != null && phone.getSimState() == TelephonyManager.SIM_STATE_READY;
        boolean mobileData = network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_MOBILE;
        String number = "";
        try {
            if (simReady && phone.getLine1Number() != null) number = phone.getLine1Number();
        } catch (SecurityException e) {
            // the number needs READ_PHONE_STATE
        }
        return new InitResult(simReady && mobileData, number);
    }

    public void getAuthToken(List<VendorConfig> configs) {
        InitResult sim = init();
        boolean usable = sim.isCan4GAuth() && configs != null && !configs.isEmpty();
        for (int i = 0; usable && i < configs.size(); i++) {
            usable = configs.get(i).isComplete();
        }
        final boolean success = usable;
        final String issued = sim.getSimPhoneNumber() + "." + UUID.randomUUID();
        final String accessCode = !success ? "" : issued + "." + ByteString.encodeUtf8(issued)
                .hmacSha256(ByteString.encodeUtf8(configs.get(0).getVendorAccessSecret())).hex();
        final TokenResultListener target = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target == null) return;
                if (success) {
                    target.onTokenSuccess("{\"code\":\"600000\",\"accessCode\":\"" + accessCode + "\"}");
                } else {
                    target.onTokenFailed("{\"code\":\"600008\",\"msg\":\"一键登录不可用\"}");
                }
            }
        });
    }

    public void onDestroy() {
        listener = null;
    }
}
