/*
 * Starts in-app recharge payments and checks their outcome with the server. pay2 checks the
 * network and the payment client, posts a signed buy_recharge order through the Retrofit API, and
 * hands the returned order to WeChat, Alipay or QQ Wallet. The choice follows the paytype the
 * server echoes back. Alipay's outcome goes through aliPayBG and aliPayResultUI, both reached by
 * name via ReflectUtil; WeChat and QQ outcomes are passed in to payResultUI. A reported success
 * leads to queryPayStatus, which asks the server and then shows the final dialog or opens a
 * returned URL.
 */
package com.lornelia.cloud.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.lornelia.cloud.App;
import com.lornelia.cloud.R;
import com.lornelia.cloud.activity.WebViewActivity;
import com.lornelia.cloud.bean.PartnerData;
import com.lornelia.cloud.bean.PayData;
import com.lornelia.cloud.bean.SimpleResult;
import com.lornelia.cloud.mode.ApiFactory;
import com.lornelia.dlbaselib.util.ParamSigner;
import com.lornelia.dlbaselib.util.SignUtil;
import com.fennevia.util.Logger;
import com.fennevia.util.ReflectUtil;
import com.fennevia.util.NetUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.pay.PayApi;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PayManager {
    // 下单支付方式
    public static final int QQ_PAY_TYPE = 29; // QQ支付
    public final static int WECHAT_PAY_TYPE = 31; // 微信支付
    public final static int ALIPAY_PAY_TYPE = 32; // 支付宝支付

    public static final String EMPTY_STRING = "";
    public static int serialNumber = 1;
    /**
     * Pay code of the last QQ order, written by launchQQPay just before handing off to QQ.
     */
    public static String payCode = "";

    public static void pay2(final Activity context, String payName, int payType, String costNum, String act_mode) {


        if (!NetUtil.isNetworkAvailable(context)) {
            showToast(context, getStringRes(context, R.string.no_net));
            return;
        }

        if (payType == WECHAT_PAY_TYPE) {

            IWXAPI msgApi = WXAPIFactory.createWXAPI(context, EMPTY_STRING);
            int wxSdkVersion = msgApi.getWXAppSupportAPI();
            // A client support level below this threshold ends the flow with an install-WeChat
            // toast before any order is placed.
            if (wxSdkVersion < 570425345) {
                showToast(context, getStringRes(context, R.string.install_wechat));
                return;
            }
        } else if (payType == QQ_PAY_TYPE) {
            String app_id = "";
            IOpenApi api = OpenApiFactory.getInstance(context, app_id);
            boolean mobileQQInstalled = api.isMobileQQInstalled();
            boolean mobileQQSupportPay = api.isMobileQQSupportApi("pay");

            // The client must be both installed and pay-capable; either one missing ends the flow
            // before the order request.
            if (!(mobileQQInstalled && mobileQQSupportPay)) {
                showToast(context, getStringRes(context, R.string.tip_install_qq));
                return;
            }
        }

        // The dialog is dismissed in both Retrofit callbacks, so every outcome of the request
        // closes it.
        final com.lornelia.cloud.wiget.dialog.LoadingDialog loadingDialog = new com.lornelia.cloud.wiget.dialog.LoadingDialog(context);
        loadingDialog.show();

        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "buy_recharge");
        // Stored credentials go into the order; missing entries default to "" through SpUtil.
        params.put("uname", (String) SpUtil.get(context, "UserPhoneNum", EMPTY_STRING));
        params.put("passwd", (String) SpUtil.get(context, "UserPsw", EMPTY_STRING));
        params.put("paytype", payType + "");
        params.put("money", payName);
        params.put("activity", costNum);
        params.put("act_mode", "" + act_mode);
        params.put("udid", DeviceUtils.getImei(context.getApplicationContext()) );

        PartnerData partnerData = PartnerDataHolder.getPartnerData(context);
        if (partnerData != null) {
            // The token is the signature of appKey immediately followed by partner id;
            // channel_code and token are added only when partner data exists.
            String tokenStr = partnerData.getAppKey() + "" + partnerData.getPartnalId(); //token = AppKy+partnerId
            String token = SignUtil.sign(tokenStr);
            params.put("channel_code", partnerData.getChannelId() +"");
            params.put("token", token+"");
        }
        // auth must be computed last: it signs the joined params, so any field added after this
        // line would not be covered.
        params.put("auth", SignUtil.sign(ParamSigner.join(params)));


        Call<PayData> call = ApiFactory.getYunApi().pay(params);
        call.enqueue(new Callback<PayData>() {
            @Override
            public void onResponse(Call<PayData> call, Response<PayData> response) {

                loadingDialog.dismiss();

                if (response.isSuccessful() && response.body() != null) {

                    PayData data = response.body();
                    if (data.isSuccess()) {
                        // The branch follows the server's paytype, not the requested one; an
                        // unrecognized type does nothing after the dialog closes.
                        if (WECHAT_PAY_TYPE == data.getPaytype()) {
                            AppCacheHelper.putString("PayCode_Key", data.getPaycode());
                            launchWechatPay(context, data.getWxdata());
                        } else if (ALIPAY_PAY_TYPE == data.getPaytype()) {
                            // Invoked by method name through ReflectUtil, so renaming aliPayBG or
                            // changing its parameters breaks the Alipay path without a compile
                            // error.
                            ReflectUtil.invoke(new PayManager(), "aliPayBG", context, data.getAlipaydata(), data.getPaycode());
                        }else if (QQ_PAY_TYPE == data.getPaytype()){
                            launchQQPay(context, data.getqPayInfo(), data.getPaycode());
                        }
                    } else {
                        // A null or empty server message shows nothing, because showToast skips
                        // empty text.
                        showToast(context, data.getMsg());
                    }
                } else {
                    showToast(context, getStringRes(context, R.string.server_err));
                }
            }

            @Override
            public void onFailure(Call<PayData> call, Throwable t) {

                loadingDialog.dismiss();

                showToast(context, getStringRes(context, R.string.net_timeOut));
            }
        });
    }

    /**
     * 微信支付
     */
    private static void launchWechatPay(Context context, PayData.WechatData wechatData) {
        PayReq req = new PayReq();
        req.appId = EMPTY_STRING;
        // Each server-supplied field goes through SignUtil.decode before being placed in the
        // request.
        req.partnerId = SignUtil.decode(wechatData.getPartnerid());
        req.prepayId = SignUtil.decode(wechatData.getPrepayid());
        req.packageValue = SignUtil.decode(wechatData.getPackages());
        req.nonceStr = SignUtil.decode(wechatData.getNoncestr());
        req.timeStamp = SignUtil.decode(wechatData.getTimestamp());
        req.sign = SignUtil.decode(wechatData.getSign());

        Logger.info("dev", "wechat:createWXAPI:" + req.partnerId + "," + req.prepayId + "," + req.packageValue + "," + req.nonceStr + "," + req.timeStamp + "," + req.sign);

        IWXAPI msgApi = WXAPIFactory.createWXAPI(context, EMPTY_STRING);
        msgApi.sendReq(req);
    }

    /**
     * QQ支付
     */
    private static void launchQQPay(Context context, PayData.QPayInfo qPayInfo, String paycode) {
        // The pay code and every required field must be present, with a non-zero timeStamp;
        // otherwise the user sees the net-timeout toast and QQ is never called.
        if(qPayInfo == null ||
                TextUtils.isEmpty(qPayInfo.getAppId()) ||
                TextUtils.isEmpty(qPayInfo.getTokenId()) ||
                TextUtils.isEmpty(qPayInfo.getNonce()) ||
                qPayInfo.getTimeStamp() == 0 ||
                TextUtils.isEmpty(qPayInfo.getBargainorId()) ||
                TextUtils.isEmpty(qPayInfo.getSign()) ||
                TextUtils.isEmpty(qPayInfo.getSignType()) ||
                TextUtils.isEmpty(paycode)){
            showToast(context, getStringRes(context, R.string.net_timeOut));
            return;
        }

        PayApi api = new PayApi();
        api.appId = qPayInfo.getAppId();
        api.serialNumber = serialNumber + "";
        api.callbackScheme = "qwalletYOUR_QQ_APP_ID";
        api.tokenId = qPayInfo.getTokenId();
        api.pubAcc = qPayInfo.getPubAcc() == null ? "":qPayInfo.getPubAcc();
        api.pubAccHint = qPayInfo.getPubAccHint() == null ? "":qPayInfo.getPubAccHint();
        api.nonce = qPayInfo.getNonce();
        api.timeStamp = qPayInfo.getTimeStamp();
        api.bargainorId = qPayInfo.getBargainorId();
        api.sig = qPayInfo.getSign();
        api.sigType = qPayInfo.getSignType();
        payCode = paycode;
        IOpenApi openApi = OpenApiFactory.getInstance(context, api.appId);
        openApi.execApi(api);
    }

    /**
     * 后台调起支付宝支付，结果交给 aliPayResultUI 处理
     */
    protected static void aliPayBG(Activity activity, String resultStr, final String payCode) {
        // resultStr arrives encoded and is decoded into the order string; payV2 returns the result
        // map that aliPayResultUI inspects.
        String orderInfo = SignUtil.decode(resultStr);
        PayTask alipay = new PayTask(activity);
        Map<String, String> result = alipay.payV2(orderInfo, true);
        // Like aliPayBG, this is reached by name, so aliPayResultUI's name and parameter list must
        // stay in step with this string.
        ReflectUtil.invoke(new PayManager(), "aliPayResultUI", activity, result, payCode);
    }

    protected static void aliPayResultUI(Activity activity, Map<String, String> result, final String payCode) {
        if (activity == null || result == null) return;
        // "9000", "8000" and "6004" all go to queryPayStatus, so the server decides the outcome.
        // "6001" shows the cancel toast, and anything else, including a missing status, shows the
        // failure dialog. isFinish is false on this path, so the activity stays open.
        String resultStatus = result.get("resultStatus");
        // 判断resultStatus 为9000则代表支付成功
        if (TextUtils.equals(resultStatus, "9000") || TextUtils.equals(resultStatus, "8000")|| TextUtils.equals(resultStatus, "6004")) {
            // 支付成功

            queryPayStatus(activity, payCode, false);
        } else {
            if(TextUtils.equals(resultStatus, "6001")){
                showToast(activity, getStringRes(activity, R.string.pay_cancel));
                //取消支付宝支付
            } else{
                //其他支付错误，未支付成功
                com.lornelia.cloud.wiget.dialog.PayResultDialog.show(activity, false);
            }
        }
    }


    /**
     * 微信支付、QQ钱包的支付结果，由其回调页面交来：支付成功时向服务器查询，取消时提示，其他为未支付成功；回调页面随后关闭
     */
    public static void payResultUI(Activity activity, boolean success, boolean cancelled, String payCode) {
        // success is checked first, so it wins if cancelled is also true; the cancel and failure
        // branches finish the activity here, while success leaves that to queryPayStatus.
        if (success) {
            queryPayStatus(activity, payCode, true);
        } else if (cancelled) {
            showToast(activity, getStringRes(activity, R.string.pay_cancel));
            activity.finish();
        } else {
            com.lornelia.cloud.wiget.dialog.PayResultDialog.showAndFinish(activity, false);
        }
    }

    /**
     * 查询用户支付状态
     */
    public static void queryPayStatus(final Activity context, String payCode, final boolean isFinish) {
        // 检查支付是否成功
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "getPayRes");
        params.put("paycode", payCode);
        // The device model is URL-encoded before signing, so the signature covers the encoded
        // form.
        params.put("devname", URLEncoder.encode(Build.MODEL));
        params.put("devtype", App.getFlavorCode());
        // As in pay2, auth signs every field added above it and must stay the last one put.
        params.put("auth", SignUtil.sign(ParamSigner.join(params)));

        final com.lornelia.cloud.wiget.dialog.LoadingDialog progressDialog = new com.lornelia.cloud.wiget.dialog.LoadingDialog(context);
        progressDialog.show();

      Call<SimpleResult> call = ApiFactory.getYunApi().payStatus(params);

        call.enqueue(new Callback<SimpleResult>() {
            @Override
            public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {

                progressDialog.dismiss();

                if (response.isSuccessful() && response.body() != null) {

                    SimpleResult result = response.body();
                    if (result.isSuccess()) {

                        // A success without a URL shows the success dialog. With a URL, the
                        // activity finishes first when isFinish is set, and then the web page
                        // opens.
                        if (TextUtils.isEmpty(result.getUrl())) { // 没有URL

                            if (isFinish) {
                                com.lornelia.cloud.wiget.dialog.PayResultDialog.showAndFinish(context, true);
                            }else{
                                com.lornelia.cloud.wiget.dialog.PayResultDialog.show(context, true);
                            }
                        } else {
                            if(isFinish) context.finish();
                            WebViewActivity.openPageChecked(context, null, result.getUrl());
                        }

                        // Returning here is the only way to skip the error dialog below; a non-2xx
                        // response, a null body or an unsuccessful result all fall through to it.
                        return;
                    }
                }

                if(isFinish){
                    com.lornelia.cloud.wiget.dialog.MessageDialog2.showAndFinish(context, getStringRes(context, R.string.pay_server_err));
                }else{
                    com.lornelia.cloud.wiget.dialog.MessageDialog2.show(context, getStringRes(context, R.string.pay_server_err));
                }

                // 服务器错误，检查支付状态不成功
            }

            @Override
            public void onFailure(Call<SimpleResult> call, Throwable t) {

                progressDialog.dismiss();
                // A network failure is reported with the same server-error message as a failed
                // query, closing the activity when isFinish is set.
                if(isFinish){
                    com.lornelia.cloud.wiget.dialog.MessageDialog2.showAndFinish(context, getStringRes(context, R.string.pay_server_err));
                }else{
                    com.lornelia.cloud.wiget.dialog.MessageDialog2.show(context, getStringRes(context, R.string.pay_server_err));
                }
                // 网络错误，检查支付状态不成功
            }
        });
    }


    private static String getStringRes(Context context, int resId) {
        // A null context gives "", which showToast then ignores.
        if (context == null) return EMPTY_STRING;
        return context.getResources().getString(resId);
    }


    private static void showToast(Context context, String toastMsg) {
        if (!TextUtils.isEmpty(toastMsg) && context != null) {
            Toast.makeText(context, toastMsg, Toast.LENGTH_SHORT).show();
        }
    }

}
