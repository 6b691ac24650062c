/*
 * Dispatches app-wide broadcasts by action: it opens recharge, ad, customer-service and arbitrary
 * URL pages, records the data sent when a streaming session quits, reacts to connectivity changes,
 * and starts the network sampling service. Quit-session data goes into public static fields that
 * other code reads after the broadcast, with quitSessionReceived marking its arrival. Connectivity
 * changes go through handleNetworkChange, which uses the instance fields lastConnectTime,
 * lastDisconnectTime and canReportNetwork to notify NetworkChangeManager listeners once per
 * reconnect. These fields belong to the receiver instance, so the debouncing holds only while the
 * same instance keeps receiving broadcasts.
 */
package com.lornelia.cloud.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.lornelia.cloud.App;
import com.lornelia.cloud.R;
import com.lornelia.cloud.activity.RechargeActivity;
import com.lornelia.cloud.activity.WebViewActivity;
import com.lornelia.cloud.api.callback.TestServerCallback;
import com.lornelia.cloud.api.connect.ConnectApi;
import com.lornelia.cloud.data.io.connect.TestServerRes;
import com.lornelia.cloud.service.DLNetWorkSamplingService;
import com.lornelia.cloud.util.AppConstants;
import com.lornelia.cloud.util.AppCacheHelper;
import com.lornelia.cloud.util.UserUtil;
import com.lornelia.gamestream.core.io.sessionapp.QuitSessionAppRes;
import com.kf5.sdk.helpcenter.ui.HelpCenterTypeActivity;
import com.fennevia.util.Logger;
import com.fennevia.util.NetUtil;

public class AppBroadCastReceiver extends BroadcastReceiver {
    /**
     * 打开充值页面
     */
    public static final String ACTION_RECHARGE = "AppReceiver_Action_ReCharge";

    /**
     * 打开广告页面
     */
    public static final String ACTION_OPEN_AD_PAGE = "com.lornelia.gamestream.core.ui.dialog.ACTIION_OPEN_AD_PAGE";
    public static final String KEY_OPEN_AD_PAGE_URL = "com.lornelia.gamestream.core.ui.dialog.KEY_OPEN_AD_PAGE_URL";

    public static final String ACTION_QUIT_SESSION = "com.lornelia.gamestream.KEY_GAMESTREAM_QUIT_SESSION";
    public static final String KEY_QUIT_SESSION_AD_IMG_URL = "com.lornelia.gamestream.KEY_GAMESTREAM_QUIT_SESSION_AD_IMG_URL";
    public static final String KEY_QUIT_SESSION_AD_CLICK_URL = "com.lornelia.gamestream.KEY_GAMESTREAM_QUIT_SESSION_AD_CLICK_URL";
    public static final String KEY_QUIT_SESSION_USE_DATA = "com.lornelia.gamestream.KEY_GAMESTREAM_QUIT_SESSION_USE_DATA";
    public static final String KEY_QUIT_SESSION_DELAY = "com.lornelia.gamestream.KEY_GAMESTREAM_QUIT_SESSSION_DELEY";


    public static final String ACTION_POST_NETWORK_INFO = "com.lornelia.gamestream.KEY_ACTION_POST_NETWORK_INFO";

    /**
     * Static handoff state written only by the quit-session branch. isVisitorQuit is only ever set
     * to true in this class and never cleared here.
     */
    public static QuitSessionAppRes.QuitSessionAppResponse quitSessionResponse;
    public static boolean quitSessionReceived = false;
    public static boolean isVisitorQuit = false;

    public static String quitSessionAdImgUrl = "";
    public static String quitSessionAdClickUrl = "";
    public static String quitSessionDelay = "";

    /**
     * Timestamps from System.currentTimeMillis, compared in handleNetworkChange; both start at 0,
     * so the first reconnect always passes the interval check.
     */
    private long lastDisconnectTime; // 上次断开时间
    private long lastConnectTime;    // 上次连接时间
    private boolean canReportNetwork = true; // 是否可以报告网络信息


    // 设置合理的最小报告间隔
    private long minReportIntervalMs = 1000; // 1秒
    /**
     * Used only by the post-network-info branch to ask the server for a ping address before
     * sampling starts.
     */
    private ConnectApi connectApi = new ConnectApi();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null inputs are ignored before any action is read.
        if (context == null || intent == null) {
            return;
        }

        if (ACTION_RECHARGE.equals(intent.getAction())) {
            // Flavor "1" opens the web charge page with the localized title, flavor "2" opens the
            // native RechargeActivity, and any other flavor code does nothing.
            if ("1".equals(App.getFlavorCode())) {
                WebViewActivity.openPageChecked(context, getStringResource(context, R.string.charge), AppConstants.ADD_MONEY_URL);
            } else if ("2".equals(App.getFlavorCode())) {
                RechargeActivity.start(context);
            }
        } else if (ACTION_OPEN_AD_PAGE.equals(intent.getAction())) {
            WebViewActivity.openPageChecked(context, null, intent.getStringExtra(KEY_OPEN_AD_PAGE_URL));
        } else if (ACTION_QUIT_SESSION.equals(intent.getAction())) {
            if (UserUtil.getUserType().equals("visitor")) {
                isVisitorQuit = true;
            }
            quitSessionReceived = true;

            quitSessionAdImgUrl = intent.getStringExtra(KEY_QUIT_SESSION_AD_IMG_URL);
            quitSessionAdClickUrl = intent.getStringExtra(KEY_QUIT_SESSION_AD_CLICK_URL);
            // A missing delay extra becomes the string "-1", so quitSessionDelay is never empty
            // after this branch; the image and click URLs are null if their extras are absent.
            quitSessionDelay = "" + intent.getIntExtra(KEY_QUIT_SESSION_DELAY, -1);
            quitSessionResponse = intent.getParcelableExtra(KEY_QUIT_SESSION_USE_DATA);

        } else if ("com.lornelia.gamestream.KEY_CONTACT_CUSTOMER_SERVICE".equals(intent.getAction())) {
            // Visitors get the web contact page, while other users get the help center activity.
            if ("visitor".equals(UserUtil.getUserType())) {

                WebViewActivity.openPageChecked(context, context.getResources().getString(R.string.contact_us), "https://support.example/kchat/");
            } else {
                Intent helpIntent = new Intent(context, HelpCenterTypeActivity.class);
                // The context handed to a receiver is not an Activity, so a new task flag is
                // needed to start the help center from here.
                helpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(helpIntent);
            }
        } else if ("com.lornelia.gamestream.KEY_ACTION_OPEN_URL".equals(intent.getAction())) {
            String url = intent.getStringExtra("com.lornelia.gamestream.KEY_ACTION_OPEN_URL_ADDRESS");
            // A null or empty URL extra is ignored and no page opens.
            if (!TextUtils.isEmpty(url)) {
                WebViewActivity.openPageChecked(context, "", url);
            }
        } else if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            // Handles the connectivity broadcast; all decisions and debouncing live in
            // handleNetworkChange.
            handleNetworkChange(context);
        } else if (ACTION_POST_NETWORK_INFO.equals(intent.getAction())) {
            final Bundle bundle = new Bundle();
            // The cached IP is added only when it is non-empty, but the port extra is always put
            // and may be null.
            String ipAddress = AppCacheHelper.getString("key_sampling_service_ip");
            String clientId = AppCacheHelper.getString("key_connect_cid");
            if (ipAddress != null && !TextUtils.isEmpty(ipAddress)) {
                bundle.putString("IpAddress", ipAddress);
            }
            bundle.putString(DLNetWorkSamplingService.EXTRA_PORT, intent.getStringExtra("com.lornelia.gamestream.KEY_TEST_NET_DELAY_PORT"));
            if (!TextUtils.isEmpty(clientId)) {
                // With a cached client id, the server test runs first and its ping_ip, if present,
                // is added as testServerIp. The callback starts the sampling service whatever the
                // outcome, so the service starts exactly once on either path.
                connectApi.testServer(clientId, new TestServerCallback() {
                    @Override
                    public void onResult(boolean success, TestServerRes res, String msg) {
                        if (success) {
                            if (res != null && res.isSuccess()) {
                                if (res.getData() != null) {
                                    String ping_ip = res.getData().getPing_ip();
                                    if (!TextUtils.isEmpty(ping_ip)) {
                                        bundle.putString("testServerIp", ping_ip);
                                    }
                                }
                            }
                        }
                        DLNetWorkSamplingService.start(context, bundle);
                    }
                });
            } else {
                DLNetWorkSamplingService.start(context, bundle);
            }
        }
    }

    /**
     * 当网络断开时 wifi 和移动网络同时断，同时没有wifi和移动网络通话
     * 当网络从断开的状态又连接上了
     * 当网络 正在连接 wifi
     * 当正在使用手机wifi 打开/关闭 移动网络 不算网络切换
     * 当正在使用移动网络 仅开启/关闭 wifi 不算网络切换
     */
    private void handleNetworkChange(Context context) {
        // Reports only transitions from disconnected to connected. A report requires
        // canReportNetwork, which is cleared after each report and set again only when a full
        // disconnect is observed, so repeated connected broadcasts yield one notification.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return;

        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // 所有网络都不可用
        if (wifiInfo == null && mobileInfo == null) {
            // The device reports neither network type, so there is no state to compare.
            return;
        }

        // 两种网络同时可用
        if (wifiInfo != null && mobileInfo != null) {
            // 检测网络恢复
            if (canReportNetwork && (wifiInfo.isConnected() || mobileInfo.isConnected())) {
                // Example: a disconnect recorded at 10,000 ms and a connect at 10,600 ms give 600,
                // below 1000. The reconnect is skipped and canReportNetwork stays true, so a later
                // broadcast can still report it.
                lastConnectTime = System.currentTimeMillis();
                // 检查时间间隔是否合理
                if (Math.abs(lastConnectTime - lastDisconnectTime) < minReportIntervalMs) {
                    return;
                }

                NetworkChangeManager.getInstance().notifyListeners(NetUtil.getNetworkState(context));
                canReportNetwork = false; // 禁止重复上报，直到下一次断开
            }

            // 检测网络断开
            if (!wifiInfo.isConnected() && !mobileInfo.isConnected()) {
                // Counts as a disconnect only when both are down; a switch from wifi to mobile
                // keeps one connected, so nothing is re-armed.
                lastDisconnectTime = System.currentTimeMillis();
                canReportNetwork = true; // 允许下次上报
            }

            return;
        }

        // 没有移动网络，只有wifi
        if (mobileInfo == null) {
            Logger.debug("cz_tag", "mobile 不可用");
            if (canReportNetwork && wifiInfo.isConnected()) {
                lastConnectTime = System.currentTimeMillis();
                // 检查时间间隔是否合理
                if (Math.abs(lastConnectTime - lastDisconnectTime) <= minReportIntervalMs) {
                    return;
                }
                NetworkChangeManager.getInstance().notifyListeners(NetUtil.getNetworkState(context));
                canReportNetwork = false;
            }

            // 检测网络断开
            if (!wifiInfo.isConnected()) {
                lastDisconnectTime = System.currentTimeMillis();
                canReportNetwork = true; // 允许下次上报
            }
            return;
        }

        // 没有wifi，只有移动网络
        if (wifiInfo == null) {
            Logger.debug("cz_tag", "wifi 不可用");
            // Mirrors the wifi-only branch, using the mobile connection state for both the report
            // and the disconnect check.
            if (canReportNetwork && mobileInfo.isConnected()) {
                lastConnectTime = System.currentTimeMillis();
                // 检查时间间隔是否合理
                if (Math.abs(lastConnectTime - lastDisconnectTime) <= minReportIntervalMs) {
                    return;
                }
                NetworkChangeManager.getInstance().notifyListeners(NetUtil.getNetworkState(context));
                canReportNetwork = false;
            }

            // 检测网络断开
            if (!mobileInfo.isConnected()) {
                lastDisconnectTime = System.currentTimeMillis();
                canReportNetwork = true; // 允许下次上报
            }
        }
    }

    /**
     * Returns an empty string for a null context or resource id 0 instead of throwing.
     */
    private String getStringResource(Context context, int resId) {
        if (context == null || resId == 0)
            return "";

        return context.getResources().getString(resId);
    }
}
