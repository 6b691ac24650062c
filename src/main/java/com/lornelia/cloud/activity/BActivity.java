/*
 * Base activity that turns websocket pushes about waiting, restarts and assisted connections into
 * dialogs, and carries a user's confirmation through to a streaming session or an RDP client.
 * Between onResume and onPause it observes the socket stub, and refresh passes pushes to
 * handleRefreshMap; a message the stub kept while the app was in background is shown once on
 * resume by showSocketMessageDialog. Confirmation leads to signed HTTP calls (ensureUse,
 * connectByAssist) whose results go to launchMealConnection or launchAssistConnection, which build
 * a GStreamApp or an RDP file. Reused dialogs keep their payload in a tag, and counters limit
 * retries. onCreate must run first, since it builds the assist prompt, the requester and the
 * connect callback.
 */
package com.lornelia.cloud.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.lornelia.base.communication.nvstream.http.GStreamApp;
import com.lornelia.base.communication.websocket.WebSocketClientWrapper;
import com.lornelia.base.components.AppInfo;
import com.lornelia.base.db.SPController;
import com.lornelia.base.io.appupdate.UpdateAppBean;
import com.lornelia.base.io.data.BackgroundDataObserver;
import com.lornelia.base.service.DownloadService;
import com.lornelia.base.util.GsonHelper;
import com.lornelia.cloud.R;
import com.lornelia.cloud.api.callback.ConnectByAssistCallback;
import com.lornelia.cloud.api.connect.ConnectApi;
import com.lornelia.cloud.bean.AnnouncementInfo;
import com.lornelia.cloud.bean.BannerInfo;
import com.lornelia.cloud.bean.Connect;
import com.lornelia.cloud.bean.SimpleResult;
import com.lornelia.cloud.core.dialog.PromptDialog2;
import com.lornelia.cloud.data.io.connect.ConnectServiceByAssistRes;
import com.lornelia.cloud.mode.ApiFactory;
import com.lornelia.cloud.mode.ApiResponse;
import com.lornelia.cloud.receiver.AppStateObserver;
import com.lornelia.cloud.receiver.NetworkChangeManager;
import com.lornelia.cloud.util.AppCacheHelper;
import com.lornelia.cloud.util.AppConstants;
import com.lornelia.cloud.util.AppInstallTipHelper;
import com.lornelia.cloud.util.PackageUtils;
import com.lornelia.cloud.util.RdpFileUtils;
import com.lornelia.cloud.util.SpUtil;
import com.lornelia.cloud.util.UserUtil;
import com.lornelia.cloud.websocket.CloudPcWebsocketHandleStub;
import com.lornelia.cloud.websocket.DataBean;
import com.lornelia.cloud.wiget.dialog.AnnouncementDialog;
import com.lornelia.cloud.wiget.dialog.HintDialog;
import com.lornelia.cloud.wiget.dialog.LoadingDialog;
import com.lornelia.cloud.wiget.dialog.MessageDialog2;
import com.lornelia.dlbaselib.util.ParamSigner;
import com.lornelia.dlbaselib.util.SignUtil;
import com.lornelia.gamestream.core.tools.OSTools;
import com.lornelia.gamestream.core.ui.dialog.prompt.PromptDialog;
import com.lornelia.gamestream.core.ui.gamestream.GameStreamActivity;
import com.fennevia.util.NetUtil;
import com.lornelia.gamestream.core.utils.GSLog;
import com.lornelia.gamestream.core.utils.OnNoDoubleClickListener;
import com.lornelia.gamestream.core.utils.SystemBarHelper;
import com.lornelia.gamestream.core.utils.ToastUtil;
import com.fennevia.activity.ActivityStack;
import com.fennevia.util.Logger;
import com.fennevia.activity.StatusBarUtil;
import com.fennevia.basemvp.BaseActivity;
import com.fennevia.basemvp.BasePresenter;
import com.fennevia.basemvp.BaseView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 处理websocket推送、排队与连接服务器的公共Activity
 */
public class BActivity<V extends BaseView, P extends BasePresenter<V>> extends BaseActivity<V, P> implements BackgroundDataObserver, AppStateObserver {
    /**
     * Built from the runtime class, so each subclass logs its lifecycle under its own class name
     * instead of BActivity's.
     */
    private final String logTag = "Activty: "+ getClass().getName();
    /**
     * 数据刷新的类型
     */
    private final int refreshType = 2;

    /**
     * Reused for every wait-success push; its tag holds the WaitSucc being offered, which the
     * click handler and the ensure-use retry read back.
     */
    private HintDialog waitSuccDialog;
    /**
     * Counts consecutive failed ensureUse requests; any HTTP response resets it to 0.
     */
    private int failCount;
    /**
     * Reused restart notice whose tag carries the Connect.Meal to connect to when the user
     * confirms.
     */
    private HintDialog restartDialog;
    /**
     * Created lazily by whichever flow needs it first, then shared by the ensure-use and
     * assist-connect flows, so either one may dismiss it.
     */
    private LoadingDialog loadingDialog;//流程服务器连接时的loading
    /**
     * Set by applyStatusBarStyle when a dark-text status bar was applied; setContentView then
     * skips the grey fallback colour.
     */
    private boolean statusBarTinted;
    private PromptDialog promptDialog;
    private AnnouncementDialog announcementDialog;
    /**
     * Built only in onCreate, so showAssistSuccessDialog depends on onCreate having run first.
     */
    private PromptDialog2 assistDialog;//辅助连接弹框
    private ConnectApi connectRequester;
    /**
     * Stored by showAssistSuccessDialog so the connect callback can resend the same request after
     * a failed attempt.
     */
    private DataBean.AutomaticQueueRes queueSuccessData;//连接服务器的数据
    /**
     * Raised on each failed assist attempt; the first two failures resend the request and the next
     * one gives up.
     */
    private int retryCount;//辅助连接服务器时网络连接异常重试次数
    /**
     * Kept so onDestroy can cancel an assist request that is still in flight.
     */
    private Call connectCall;
    private ConnectByAssistCallback connectCallback;//连接服务器的回调

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyStatusBarStyle();
        // The prompt is bound to this activity and built once; every assist-success push reuses it
        // and only swaps its content and listeners.
        assistDialog = new PromptDialog2((Activity) getContext());
        connectRequester = new ConnectApi();
        GSLog.info(logTag+"------onCreate---->");
        // The callback object is created once and passed to every connectByAssist call, its own
        // retries included.
        initAssistConnectCallback();
    }

    /**
     * 初始化辅助连接服务器的回调
     */
    private void initAssistConnectCallback() {
        connectCallback = new ConnectByAssistCallback() {
            @Override
            public void onResult(boolean success, ConnectServiceByAssistRes apiResponse, String msg) {
                // Closes the loading dialog that connectServiceByAssist opened and passes the
                // response on; launchAssistConnection checks the server's own success flag.
                if (success) {
                    loadingDialog.dismiss();
                    GSLog.info("-------->");
                    launchAssistConnection(apiResponse);
                } else {
                    GSLog.info("----1---->");
                    // Example: failures make the count 1, then 2, and each resends with
                    // queueSuccessData; at 3 the loading closes and the network-timeout dialog
                    // appears.
                    retryCount++;
                    if (retryCount > 2) {
                        loadingDialog.dismiss();
                        showNetTimeoutDialog();
                    } else {
                        connectServiceByAssist(queueSuccessData);
                    }
                }
            }
        };
    }

    /**
     * Closes the assist prompt only if it exists and is visible. Callers use it when the assisted
     * slot becomes invalid or a charge fails.
     */
    private void dismissAssistDialog() {
        if (assistDialog != null && assistDialog.isShowing()) {
            assistDialog.dismiss();
        }
    }

    /**
     * Applies a dark-text status bar through the vendor helper when OSTools.isMIUI6Later() is
     * true, or through system UI flags on API 23 and up; on older systems nothing is applied and
     * statusBarTinted stays false.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void applyStatusBarStyle() {
        clearSemiTransparentStatusBar();
        if (OSTools.isMIUI6Later()) {
            SystemBarHelper.setStatusBarDarkModeForMIUI6(getWindow(), true);
            statusBarTinted = true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // LIGHT_STATUS_BAR draws dark status icons, and LAYOUT_FULLSCREEN lets the content
            // extend under the bar.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            statusBarTinted = true;
        }
    }

    @SuppressLint("PrivateApi")
    @TargetApi(Build.VERSION_CODES.N)
    private void clearSemiTransparentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Class decorViewClazz = Class.forName("com.android.internal.policy.DecorView");
                Field field = decorViewClazz.getDeclaredField("mSemiTransparentStatusBarColor");
                field.setAccessible(true);
                field.setInt(getWindow().getDecorView(), Color.TRANSPARENT);  //改为透明
            } catch (Exception e) {
            }
        }
    }

    /**
     * ButterKnife binds here because bind needs the inflated layout. When no dark-text style was
     * applied, the bar gets a fixed grey so dark content stays readable.
     */
    @Override
    public void setContentView(@LayoutRes int layoutRedID) {
        super.setContentView(layoutRedID);
        ButterKnife.bind(this);
        if (!statusBarTinted) {
            StatusBarUtil.setStatusBarColor(this, Color.parseColor("#bbbbbb"));
        }
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        ButterKnife.bind(this);
        if (!statusBarTinted) {
            StatusBarUtil.setStatusBarColor(this, Color.parseColor("#bbbbbb"));
        }
    }

    @Override
    protected void onResume() {
        // Registers as observer for refreshType and asks the stub to check its connection, then
        // shows any message held from background. onPause removes the observer and network
        // listener added here.
        super.onResume();
        GSLog.info(logTag+"------onResume---->");
        com.umeng.analytics.MobclickAgent.onResume(this);
        // With no stub, registration and the liveness check are skipped. The cast assumes the stub
        // is a CloudPcWebsocketHandleStub.
        if (WebSocketClientWrapper.getInstance().getWebSocketHandleStub() != null) {
            WebSocketClientWrapper.getInstance().getWebSocketHandleStub().addObserver(refreshType, this, -1);
            ((CloudPcWebsocketHandleStub) WebSocketClientWrapper.getInstance().
                    getWebSocketHandleStub()).checkConnectAlive();
        }
        showSocketMessageDialog();
        NetworkChangeManager.getInstance().addListener(this);
    }

    @Override
    protected void onPause() {
        // Undoes onResume: the refreshType observer and the network listener are removed while the
        // activity is not in front.
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
        if (WebSocketClientWrapper.getInstance().getWebSocketHandleStub() != null) {
            WebSocketClientWrapper.getInstance().getWebSocketHandleStub().removeObserver(refreshType);
        }
        GSLog.info(logTag+"------onPause---->");
        NetworkChangeManager.getInstance().removeListener(this);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void preRefresh(int event) {
    }

    @Override
    public void refresh(int event, HashMap<String, Object> dic) {
        // Only the refreshType event (2) carries the push map. The constant can be a case label
        // because it is a final int set from a literal.
        switch (event) {
            case refreshType:
                handleRefreshMap(dic);
                break;
            default:
                break;
        }
    }

    /**
     * 处理在后台时收到的websocket推送
     */
    private void showSocketMessageDialog() {
        // Replays one message type that the stub stored while in background, then shows the
        // matching dialog. Each branch checks its payload for null before showing anything; an
        // empty type does nothing.
        Logger.info("BY", "[BActivity] showSocketMsgDialog");
        CloudPcWebsocketHandleStub handleStub = (CloudPcWebsocketHandleStub) WebSocketClientWrapper.getInstance().getWebSocketHandleStub();
        if (handleStub != null && handleStub.getRecMsgInBackground()) {
            // The flag is cleared before handling, so a later onResume does not show the same
            // stored message again.
            handleStub.setRecMsgInBackground(false);
            String msgType = handleStub.getRecMsgTypeInBackground();
            if (!TextUtils.isEmpty(msgType)) {
                onQueueStateChanged();
                if ("push_single_queueing".equals(msgType)) {
                    //房间等待的成功提示框
                    if (handleStub.getWaitSucBean() != null) {
                        if (handleStub.getWaitSucNotifyFlag()) {
                            // With the notify flag set, the confirm dialog shows the stub's
                            // remaining countdown. Otherwise only the wait-timeout notice appears.
                            showWaitSuccDialog(handleStub.getWaitSucBean(), handleStub.getCountDownValue());
                        } else {
                            showWaitTimeoutDialog(handleStub.getWaitSucBean().getProductcode());
                        }
                    }
                } else if ("push_single_restart_finish".equals(msgType)) {
                    if (handleStub.getRestartFinishMeal() != null) {
                        showRestartFinishDialog(handleStub.getRestartFinishMeal());
                    }
                } else if ("server_is_ready".equals(msgType)) {
                    //辅助等待成功提示框
                    if (handleStub.getAutomaticQueueSuccess() != null) {
                        onQueueStateChanged();
                        // Stores the assist data and offers the connect prompt, just as a live
                        // server_is_ready push does.
                        showAssistSuccessDialog(handleStub.getAutomaticQueueSuccess());
                    }
                } else if ("server_is_invalid".equals(msgType)) {
                    //辅助等待失败
                    if (handleStub.getAutomaticQueueTimeout() != null) {
                        onQueueStateChanged();
                        dismissAssistDialog();
                    }
                }
            }
        }
    }

    /**
     * 流程服务到期提示
     */
    private void showLoggedOutDialog() {
        // Shown when the server reports the assisted slot invalid; it shares its title with
        // showBalanceDialog, and only the message differs.
        MessageDialog2 dialog = new MessageDialog2(getContext());
        dialog.setTitle(getStringRes(R.string.service_has_been_logged_out));
        dialog.setMessage(getStringRes(R.string.the_schedled_shutdown_has_arrived_and_the));
        dialog.show();
    }

    private void showBalanceDialog() {
        // Shown on a deduct_charge_fail push, after the assist prompt has been closed.
        MessageDialog2 dialog = new MessageDialog2(getContext());
        dialog.setTitle(getStringRes(R.string.service_has_been_logged_out));
        dialog.setMessage(getStringRes(R.string.insufficient_balance_service_has_been_cancelled));
        dialog.show();
    }

    /**
     * 队列信息发生改变时的回调
     */
    protected void onQueueStateChanged() {
    }

    /**
     * 队列状态回到正常状态
     */
    protected void onQueueReset() {
    }

    /**
     * 处理websocket推送的各类消息
     */
    public void handleRefreshMap(HashMap<String, Object> dic) {
        // Each key names a push type and its value holds that push's payload; a map with several
        // keys is handled in key-iteration order. Each cast assumes the payload type that belongs
        // to its key.
        if (dic != null) {
            Set<String> msgTypeSet = dic.keySet();
            Iterator<String> msgTypeIterator = msgTypeSet.iterator();
            while (msgTypeIterator.hasNext()) {
                String type = msgTypeIterator.next();
                if ("queueing_order".equals(type)) {
                    DataBean<DataBean.UserNum> bean = (DataBean<DataBean.UserNum>) dic.get("queueing_order");
                    if (bean != null && bean.getData() != null) {
                        if (Logger.isDebug()) {
                            // The queue position is only toasted when Logger.isDebug() is true;
                            // otherwise queueing_order has no visible effect.
                            Toast.makeText(this, bean.getData().getOrder() + "", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if ("push_single_queueing".equals(type)) {
                    DataBean<DataBean.WaitSucc> bean = (DataBean<DataBean.WaitSucc>) dic.get("push_single_queueing");
                    if (bean != null && bean.getData() != null) {
                        // Live pushes use a fixed countdown of 60, whereas replays from background
                        // use the stub's remaining countdown.
                        showWaitSuccDialog(bean.getData(), 60);
                        onQueueStateChanged();
                    }
                } else if ("push_single_restart_finish".equals(type)) {
                    Connect.Meal mealBean = (Connect.Meal) dic.get("push_single_restart_finish");
                    if (mealBean != null) {
                        showRestartFinishDialog(mealBean);
                    }
                } else if ("homeplay".equals(type) || "benefits".equals(type)) {
                    //这两类推送不在此处处理

                } else if ("server_is_invalid".equals(type)) {
                    //关闭等待dialog
                    onQueueStateChanged();
                    // Order: tell subclasses, close the assist prompt, show the logged-out notice,
                    // then let subclasses return to normal queue state.
                    dismissAssistDialog();
                    showLoggedOutDialog();
                    onQueueReset();
                } else if ("server_is_ready".equals(type)) {
                    //提示等待成功
                    DataBean bean = (DataBean) dic.get("server_is_ready");
                    onQueueStateChanged();
                    onQueueReset();
                    // The payload goes to showAssistSuccessDialog, which stores it for the later
                    // connect request.
                    showAssistSuccessDialog((DataBean.AutomaticQueueRes) bean.getData());
                } else if ("deduct_charge_fail".equals(type)) {
                    // A failed charge ends the wait: subclasses are notified and reset, the assist
                    // prompt closes and the balance notice appears.
                    onQueueStateChanged();
                    onQueueReset();
                    dismissAssistDialog();
                    showBalanceDialog();
                }
            }
        }
    }

    protected void onTextMessage(String message) {
    }

    /**
     * While the notice is already showing, a new meal is ignored and the tag keeps the earlier
     * one. Confirm reads the meal back from the tag and connects through launchMealConnection;
     * cancel does nothing further.
     */
    protected void showRestartFinishDialog(Connect.Meal mealBean) {
        if (restartDialog == null) {
            restartDialog = new HintDialog(BActivity.this);
        }
        if (!restartDialog.isShowing()) {
            restartDialog.setCancelable(false);
            restartDialog.setTag(mealBean);
            restartDialog.setButtonText(getString(R.string.cancel), getStringRes(R.string.ok));
            restartDialog.setContent(getString(R.string.restart_finish));
            restartDialog.setOnHintClickListener(new HintDialog.OnHintClickListener() {
                @Override
                public void onClick(int which) {

                    if (which == HintDialog.WHICH_CONFIRM) {
                        launchMealConnection(BActivity.this, (Connect.Meal) restartDialog.getTag());
                    }
                }
            });
            restartDialog.show();
        }
    }

    /**
     * 房间等待的成功通知
     *
     * @param waitSuccData
     */
    public void showWaitSuccDialog(DataBean.WaitSucc waitSuccData, int countdown) {
        // Created once on the first push and reused afterwards.
        if (waitSuccDialog == null) {
            waitSuccDialog = new HintDialog(BActivity.this);

        }
        // If the dialog is already up, the new offer is dropped and the tag keeps the first one.
        if (!waitSuccDialog.isShowing()) {
            waitSuccDialog.setCancelable(false);
            waitSuccDialog.setTag(waitSuccData);
            // A non-empty txt is used, but a time_slot_in of 1 swaps it for time_slot_txt. An
            // empty txt falls back to the stored Wait_ProductName (default: the generic service
            // string) placed into waiting_have_resource.
            if (!TextUtils.isEmpty(waitSuccData.getTxt())) {
                if (waitSuccData.getTime_slot_in() == 1) {
                    waitSuccDialog.setContent(waitSuccData.getTime_slot_txt());
                } else {
                    waitSuccDialog.setContent(waitSuccData.getTxt());
                }
            } else {
                String productName = (String) SpUtil.get(this, "Wait_ProductName", getString(R.string.service));
                waitSuccDialog.setContent(String.format(getString(R.string.waiting_have_resource), productName));
            }
            waitSuccDialog.setCountdownEnabled(true);
            waitSuccDialog.setCountdown(countdown);
            // Confirm starts the signed ensureUse request behind a loading dialog. WHICH_TIMEOUT
            // shows the timeout notice. Cancel releases the offered resource through cancelServer.
            // All three read the offer from the tag, and a null tag does nothing.
            waitSuccDialog.setOnHintClickListener(new HintDialog.OnHintClickListener() {
                @Override
                public void onClick(int which) {
                    DataBean.WaitSucc temp = (DataBean.WaitSucc) waitSuccDialog.getTag();
                    if (temp != null) {
                        if (which == HintDialog.WHICH_CONFIRM) {
                            if (loadingDialog == null) {
                                loadingDialog = new LoadingDialog(BActivity.this);
                            }
                            loadingDialog.show();
                            requestEnsureUse(temp);
                        } else if (which == HintDialog.WHICH_TIMEOUT) {
                            showWaitTimeoutDialog(temp.getProductcode());
                        } else if (which == HintDialog.WHICH_CANCEL) {
                            cancelServer(temp.getResourceid());
                        }
                    }
                }
            });
            waitSuccDialog.show();
        }

    }

    /**
     * 等待超时提示框
     */
    public void showWaitTimeoutDialog(String productCode) {
        // A new dialog each call, with a listener that does nothing, so it only informs the user.
        HintDialog dialog = new HintDialog(this);
        dialog.setContent(getString(R.string.wait_user_notClick_timeout));
        dialog.setOnHintClickListener(new HintDialog.OnHintClickListener() {
            @Override
            public void onClick(int which) {
            }
        });
        dialog.show();
    }

    /**
     * 辅助连接等待成功的提示
     */
    public void showAssistSuccessDialog(DataBean.AutomaticQueueRes data) {
        // Kept in a field so the shared connect callback can retry with the same data.
        queueSuccessData = data;
        assistDialog.setPromptContent(getString(R.string.connect_service_by_assist_success_tip));
        // Negative only closes the prompt; positive closes it and starts the assisted connect.
        assistDialog.setNegativeListener(new OnNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                assistDialog.dismiss();
            }
        });
        assistDialog.setPositiveListener(new OnNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                assistDialog.dismiss();
                connectServiceByAssist(data);
            }
        });
        assistDialog.show();
    }

    /**
     * 辅助连接服务器
     */
    private void connectServiceByAssist(DataBean.AutomaticQueueRes data) {
        // The request is sent only when uname, login_name and productcode are all non-empty;
        // otherwise nothing is sent and no loading dialog opens.
        if (data != null && !TextUtils.isEmpty(data.getUname())
                && !TextUtils.isEmpty(data.getLogin_name())
                && !TextUtils.isEmpty(data.getProductcode())) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.show();
            // The result arrives through connectCallback, and the returned Call is kept so
            // onDestroy can cancel it.
            connectCall = connectRequester.connectByAssist(data.getUname(),
                    data.getLogin_name(), data.getProductcode(), connectCallback);
        }
    }

    /**
     * 确认使用接口
     *
     * @param waitSucc
     */
    private void requestEnsureUse(final DataBean.WaitSucc waitSucc) {
        Map<String, String> ensureMaps = new HashMap<>(8);
        // Visitors send the offer's login name with tourists=1 and product_vip=1. Other users send
        // the stored phone number, tourists=0, the offer's product_vip and its time_slot_in.
        if (UserUtil.getUserType().equals("visitor")) {
            ensureMaps.put("uname", waitSucc.getLogin_name());
            ensureMaps.put("tourists", "1");
            ensureMaps.put("product_vip", "1");
            ensureMaps.put("pcode", waitSucc.getPcode());
        } else {
            String phoneNum = (String) SpUtil.get(this, "UserPhoneNum", "");
            ensureMaps.put("uname", phoneNum);
            ensureMaps.put("tourists", "0");
            ensureMaps.put("product_vip", waitSucc.getProduct_vip());
            ensureMaps.put("pcode", waitSucc.getPcode());
            ensureMaps.put("time_slot_in", waitSucc.getTime_slot_in() + "");
        }
        ensureMaps.put("productcode", waitSucc.getProductcode());
        ensureMaps.put("resourceid", waitSucc.getResourceid());
        ensureMaps.put("login_name", waitSucc.getLogin_name());
        ensureMaps.put("netType", NetUtil.getNetworkState(AppInfo.getContext()) + "");
        // auth is computed over the map as it stands here and then added, so it must stay the last
        // put; a parameter added later would not be part of the signed input.
        ensureMaps.put("auth", SignUtil.sign(ParamSigner.join(ensureMaps)));
        ApiFactory.getApi().ensureUse(ensureMaps).enqueue(new Callback<ApiResponse<Connect.Meal>>() {
            @Override
            public void onResponse(Call<ApiResponse<Connect.Meal>> call, Response<ApiResponse<Connect.Meal>> response) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // Any HTTP response resets the counter, error statuses included, so only
                // consecutive transport failures add up.
                failCount = 0;
                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse<Connect.Meal> ensureResponse = response.body();
                    if (ensureResponse.isSuccess() && ensureResponse.getData() != null) {
                        //服务器地址获取成功
                        ensureResponse.getData().setGame_mark(waitSucc.getGame_mark());
                        launchMealConnection(BActivity.this, ensureResponse.getData());
                    } else {
                        // A refused request shows the server's message as a toast; the user is not
                        // offered a retry.
                        BActivity.this.showToast(ensureResponse.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Connect.Meal>> call, Throwable t) {
                // Example: after failures 1 and 2 the request is resent with the offer in the
                // dialog tag; failure 3 closes the loading and shows the network-timeout dialog.
                failCount++;
                if (failCount > 2) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }

                    showNetTimeoutDialog();
                } else {
                    requestEnsureUse((DataBean.WaitSucc) waitSuccDialog.getTag());
                }
            }
        });
    }

    private void showNetTimeoutDialog() {
        // Shared by the ensure-use and assist flows once their retries run out; its listener does
        // nothing, so it only informs the user.
        HintDialog dialog = new HintDialog(this);
        dialog.setButtonText(getString(R.string.cancel), getStringRes(R.string.ok));
        dialog.setContent(getString(R.string.dl_net_timeOut));
        dialog.setOnHintClickListener(new HintDialog.OnHintClickListener() {
            @Override
            public void onClick(int which) {
            }
        });
        dialog.show();
    }

    /**
     * 取消排队
     */
    public void cancelServer(String resourceId) {
        // Only resourceid is signed and sent. A successful result is just logged and a failure is
        // ignored, so the UI does not wait on this call.
        Map<String, String> maps = new HashMap<>(2);
        maps.put("resourceid", resourceId);
        maps.put("auth", SignUtil.sign(ParamSigner.join(maps)));
        ApiFactory.getApi().cancelServer(maps).enqueue(new Callback<SimpleResult>() {
            @Override
            public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().isSuccess()) {
                        Logger.debug("ming", "cancel succ");
                    }

                }
            }

            @Override
            public void onFailure(Call<SimpleResult> call, Throwable t) {

            }
        });
    }

    private void launchAssistConnection(ConnectServiceByAssistRes status) {
        // Three outcomes: a null response shows a server-error toast; success with data builds a
        // GStreamApp and starts streaming; anything else shows a message dialog with the server's
        // text or the logged-out text.
        if (status == null) {
            showToast(getString(R.string.server_err));
        } else if (status.isSuccess() && status.getData() != null) {

            ConnectServiceByAssistRes.ConnectServiceByAssistResponse response = status.getData();

            if (!TextUtils.isEmpty(status.getData().getIp())) {
                AppCacheHelper.putString("key_sampling_service_ip", status.getData().getIp());
            }
            if (!TextUtils.isEmpty(response.getIp())) {
                AppCacheHelper.putString("key_sampling_service_ip", response.getIp());
            }

            // The IP is saved under connectServiceIpKey, and the host and speed-test port are
            // saved as default input values, before the required-field check; they persist even if
            // the launch is refused.
            SpUtil.put(this, "connectServiceIpKey", response.getIp());
            GStreamApp app = new GStreamApp();
            app.setHost(response.getIp());
            app.setControlPort(response.getCentport());
            app.setVideoPort(response.getVideoport());
            app.setAudioPort(response.getAudioport());
            app.setSessionKey(response.getSession_key());
            app.setCid(response.getCid());
            app.setcType(response.getC_type());
            //net test port
            app.setTestNetDelayPort(response.getSpeed_port());
            app.setUseTip(response.getMsg());
            app.setUserType(response.getProduct_vip());
            app.setAdUrl(AppCacheHelper.getString("Ad_Url_Key"));
            app.setAdPicUrl(AppCacheHelper.getString("Ad_ImgUrl_Key"));
            app.setMousePort(response.getCursorport());
            AppInfo.setDevelopMode(this);
            SPController.getInstance().setStringValue("key_default_input_ip_address", app.getHost());
            SPController.getInstance().setIntValue("key_default_input_port", app.getTestNetDelayPort());
            if (UserUtil.getUserType().equals("visitor")) {
                app.setTourists("1");
            } else {
                app.setTourists("0");
            }
            if (!TextUtils.isEmpty(response.getGame_mark())) {
                // Example game_mark values: "12,7" gives app id 12, and "12" gives 12; "x,7" or
                // "abc" leave the app id unset.
                if (response.getGame_mark().contains(",")) {
                    String[] gameMarks = response.getGame_mark().split(",");
                    if (gameMarks.length > 0 && gameMarks[0] != null && TextUtils.isDigitsOnly(gameMarks[0])) {
                        app.setAppId(Integer.parseInt(gameMarks[0]));
                    }
                } else if (TextUtils.isDigitsOnly(response.getGame_mark())) {
                    app.setAppId(Integer.parseInt(response.getGame_mark()));
                }
            }
            // Visitors use the response's login_name. Other users use the cached user's uname, or
            // the stored phone number when no user info is cached.
            if (UserUtil.getUserType().equals("visitor")) {
                app.setUserName(response.getLogin_name());
            } else {
                if (AppCacheHelper.getUserInfo() != null) {
                    app.setUserName(AppCacheHelper.getUserInfo().getUname());
                } else {
                    app.setUserName((String) SpUtil.get(getContext(), "UserPhoneNum", ""));
                }
            }
            if (AppCacheHelper.getUserInfo() != null) {
                app.setNickName(AppCacheHelper.getUserInfo().getNickname());
            }
            // Launch needs non-empty cid, c_type, ip and session_key and non-zero control, video
            // and audio ports. A zero mouse port is replaced with 58005.
            if (!isEmptyString(response.getCid()) && !isEmptyString(response.getC_type())
                    && !isEmptyString(response.getIp()) && !isEmptyString(response.getSession_key())
                    && response.getCentport() != 0 && response.getVideoport() != 0
                    && response.getAudioport() != 0) {
                if (app.getMousePort() == 0) {
                    app.setMousePort(58005);
                }
                Logger.debug("ming", "flow connect ip:" + app.getHost() + ",vp:" + app.getVideoPort()
                        + ",ap:" + app.getAudioPort() + ",cp:" + app.getControlPort());
                GameStreamActivity.launchForGameStreamActivity(getContext(), app);
                // After the launch the waiting screen is closed by class name and isStreamLaunched
                // is set.
                ActivityStack.getInstance().finishByName("NewWaitActivity");
                AppConstants.isStreamLaunched = true;
            } else {
                // Missing fields end in a toast: a detailed text when Logger.isDebug() is true, a
                // generic address error otherwise.
                if (Logger.isDebug()) {
                    Toast.makeText(getContext(), "连接缺少参数", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "服务器地址异常", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            MessageDialog2 message = new MessageDialog2(getContext());
            message.setTitle(R.string.tip);
            if (!TextUtils.isEmpty(status.getMsg())) {
                message.setMessage(status.getMsg());
            } else {
                message.setMessage(getStringRes(R.string.service_has_been_logged_out));
            }
            message.show();
        }
    }

    public void launchMealConnection(Context context, Connect.Meal meal) {
        // A null meal does nothing. The IP and cid are cached first; then pcode "dlflow" starts a
        // stream session, checked the same way as launchAssistConnection, RDP-type pcodes open an
        // RDP file, and any other pcode stops after caching.
        if (meal != null) {
            if (!TextUtils.isEmpty(meal.getIp())) {
                AppCacheHelper.putString("key_sampling_service_ip", meal.getIp());
            }
            if (!TextUtils.isEmpty(meal.getCid())) {
                AppCacheHelper.putString("key_connect_cid", meal.getCid());
            }
            // Shared by the restart-finish dialog and the ensureUse response, so both lead to the
            // same launch rules.
            if ("dlflow".equals(meal.getPcode())) {
                SpUtil.put(this, "connectServiceIpKey", meal.getIp());
                GStreamApp app = new GStreamApp();
                app.setHost(meal.getIp());
                app.setControlPort(meal.getCentport());
                app.setVideoPort(meal.getVideoport());
                app.setAudioPort(meal.getAudioport());
                app.setSessionKey(meal.getSession_key());
                app.setCid(meal.getCid());
                app.setcType(meal.getC_type());
                //net test port
                app.setTestNetDelayPort(meal.getSpeed_port());
                app.setUseTip(meal.getMsg());
                app.setUserType(meal.getProduct_vip());
                app.setAdUrl(AppCacheHelper.getString("Ad_Url_Key"));
                app.setAdPicUrl(AppCacheHelper.getString("Ad_ImgUrl_Key"));
                app.setMousePort(meal.getCursorport());
                AppInfo.setDevelopMode(this);
                SPController.getInstance().setStringValue("key_default_input_ip_address", app.getHost());
                SPController.getInstance().setIntValue("key_default_input_port", app.getTestNetDelayPort());
                if (UserUtil.getUserType().equals("visitor")) {
                    app.setTourists("1");
                } else {
                    app.setTourists("0");
                }
                if (!TextUtils.isEmpty(meal.getGame_mark())) {
                    if (meal.getGame_mark().contains(",")) {
                        String[] gameMarks = meal.getGame_mark().split(",");
                        if (gameMarks.length > 0 && gameMarks[0] != null && TextUtils.isDigitsOnly(gameMarks[0])) {
                            app.setAppId(Integer.parseInt(gameMarks[0]));
                        }
                    } else if (TextUtils.isDigitsOnly(meal.getGame_mark())) {
                        app.setAppId(Integer.parseInt(meal.getGame_mark()));
                    }
                }
                if (UserUtil.getUserType().equals("visitor")) {
                    app.setUserName(meal.getLogin_name());
                } else {
                    if (AppCacheHelper.getUserInfo() != null) {
                        app.setUserName(AppCacheHelper.getUserInfo().getUname());
                    } else {
                        app.setUserName((String) SpUtil.get(context, "UserPhoneNum", ""));
                    }
                }
                if (AppCacheHelper.getUserInfo() != null) {
                    app.setNickName(AppCacheHelper.getUserInfo().getNickname());
                }
                if (!isEmptyString(meal.getCid()) && !isEmptyString(meal.getC_type())
                        && !isEmptyString(meal.getIp()) && !isEmptyString(meal.getSession_key())
                        && meal.getCentport() != 0 && meal.getVideoport() != 0
                        && meal.getAudioport() != 0) {
                    if (app.getMousePort() == 0) {
                        app.setMousePort(58005);
                    }
                    Logger.debug("ming", "flow connect ip:" + app.getHost() + ",vp:" + app.getVideoPort()
                            + ",ap:" + app.getAudioPort() + ",cp:" + app.getControlPort());
                    GameStreamActivity.launchForGameStreamActivity(context, app);
                    ActivityStack.getInstance().finishByName("NewWaitActivity");
                    AppConstants.isStreamLaunched = true;
                } else {
                    if (Logger.isDebug()) {
                        Toast.makeText(context, "连接缺少参数", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "服务器地址异常", Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (Connect.Meal.TypeContainsRdp(meal.getPcode())) {
                Logger.debug("ming", "rdp connect name:" + meal.getLogin_name()
                        + ",ip:" + meal.getIp() + ",port:" + meal.getRdpport());
                // RDP needs cid, c_type, login name, password, RDP port and IP all non-empty.
                if (!TextUtils.isEmpty(meal.getCid()) && !TextUtils.isEmpty(meal.getC_type()) && !TextUtils.isEmpty(meal.getLogin_name()) && !TextUtils.isEmpty(meal.getPwd()) && !TextUtils.isEmpty(meal.getRdpport()) && !TextUtils.isEmpty(meal.getIp())) {
                    if (AppInstallTipHelper.isRdpInstalled(context)) {
                        // A null msg becomes an empty string before it is saved with cid and
                        // c_type.
                        String usetip = meal.getMsg() == null ? "" : meal.getMsg();
                        AppInstallTipHelper.saveConnectInfo(context, meal.getCid(), meal.getC_type(), usetip);
                        // The file is opened only when it was written, but the waiting screen is
                        // closed and isStreamLaunched set either way.
                        if (RdpFileUtils.makeRdpFile(context, meal.getLogin_name(), meal.getPwd(), meal.getIp(), meal.getRdpport())) {
                            RdpFileUtils.openRdpFile(context);
                        }
                        ActivityStack.getInstance().finishByName("NewWaitActivity");
                        AppConstants.isStreamLaunched = true;
                    } else {
                        // Without a usable client, the installed version code is compared with
                        // rdpMinVersion (63). For example, 50 shows the too-low text, 0 shows the
                        // install text, and 63 or more shows no dialog.
                        int rdpVersionCode = PackageUtils.getVersionCode(this, AppInstallTipHelper.getRdpPackageName());
                        if (rdpVersionCode < rdpMinVersion) {
                            String tip = getString(R.string.rdp_version_too_low);
                            if (rdpVersionCode == 0) {
                                tip = getString(R.string.install_rdp);
                            }
                            showRdpInstallDialog(tip);
                        }
                    }
                } else {
                    if (Logger.isDebug()) {
                        Toast.makeText(context, "连接缺少参数", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    private static final int rdpMinVersion = 63;//rdp最低版本

    /**
     * Creates one progress-type dialog lazily and sets its text on every call, even while it is
     * visible. It is shown only if not yet visible and the activity is not finishing, so repeated
     * calls just refresh the text.
     */
    public void showPromptDialog(String content) {
        if (promptDialog == null) {
            promptDialog = new PromptDialog(this, PromptDialog.PROGRESS_TYPE);
        }
        promptDialog.setCanceledOnTouchOutside(false);
        promptDialog.setContentText(content);
        promptDialog.changePromptType(PromptDialog.PROGRESS_TYPE);
        if (!promptDialog.isShowing() && !isFinishing()) {
            promptDialog.show();
        }
    }

    public void dismissPromptDialog() {
        // Skipped while the activity is finishing, the same guard showPromptDialog uses before
        // showing.
        if (promptDialog != null && !isFinishing()) {
            promptDialog.dismiss();
        }
    }

    /**
     * True only for null or "", so a string of spaces counts as present in the launch checks.
     */
    public boolean isEmptyString(String str) {
        if (str == null || str.equals("")) {
            return true;
        }
        return false;
    }

    /**
     * 提示安装或更新RDP客户端
     */
    public void showRdpInstallDialog(String content) {
        // A new dialog each call; confirm starts the client download and other buttons do nothing
        // more.
        HintDialog dialog = new HintDialog(this);
        dialog.setContent(content);
        dialog.setOnHintClickListener(new HintDialog.OnHintClickListener() {
            @Override
            public void onClick(int which) {
                if (which == HintDialog.WHICH_CONFIRM) {
                    downloadAndInstallRdp();
                }
            }
        });
        dialog.show();
    }

    /**
     * Non-null from the first download request until the download completes or fails; onDestroy
     * unbinds it if it is still set.
     */
    ServiceConnection downloadConnection;

    private void downloadAndInstallRdp() {
        // The connection is built once and reused while it is set. Binding with BIND_AUTO_CREATE
        // starts DownloadService, and onServiceConnected begins the download into the external
        // storage root.
        if (downloadConnection == null) {
            downloadConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    DownloadService downloadService = ((DownloadService.DownloadBinder) service).getService();
                    String stored = Environment.getExternalStorageDirectory().getAbsolutePath();
                    UpdateAppBean   updateBean = new  UpdateAppBean();
                    updateBean.setTargetPath(stored);
                    updateBean.setNewVesion("");
                    updateBean.setApkFileUrl("http://downloads.example/apk/remoteRdp_63.apk");
                    downloadService.startDownload(updateBean, new DownloadService.AppUpdateDownloadCallback() {
                        @Override
                        public void onStart() {
                            showPromptDialog(getString(R.string.download_rdp));
                        }

                        @Override
                        public void onProgress(float progress, long url_size) {
                            if (promptDialog != null) {
                                // Progress is truncated to a whole percent, so 42.9 is shown as
                                // 42%.
                                promptDialog.setContentText(getString(R.string.downloading_rdp) + " " + (int) progress + "%");
                            }
                        }

                        @Override
                        public void setMax(long newMax) {
                        }

                        @Override
                        public boolean onCompleted(File file) {
                            // Clearing the field lets a later request build a new connection; the
                            // prompt closes in both completion and error.
                            downloadConnection = null;
                            dismissPromptDialog();
                            return false;
                        }

                        @Override
                        public void onError(String msg) {
                            downloadConnection = null;
                            dismissPromptDialog();
                            ToastUtil.getInstance().show(getString(R.string.download_rdp_err));
                        }
                    });
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {

                }
            };
        }
        // When DownloadService.mIsRunning is set, no new bind is made and a toast says a download
        // is already in progress.
        if (!DownloadService.mIsRunning) {
            Intent intent = new Intent(this,DownloadService.class);
            bindService(intent, downloadConnection, Context.BIND_AUTO_CREATE);
        } else {
            ToastUtil.getInstance().show(getString(R.string.downloading_rdp));
        }
    }

    public void showBulletinDialog(BannerInfo.Bulletin bulletin) {
        // An empty ad_event shows nothing, and JSON that fails to parse returns quietly.
        if (!TextUtils.isEmpty(bulletin.getAd_event())) {
            AnnouncementInfo info = new AnnouncementInfo();
            BannerInfo.AdEvent event;
            try {
                event = GsonHelper.getGson().fromJson(bulletin.getAd_event(), BannerInfo.AdEvent.class);
            } catch (Exception e) {
                return;
            }
            List<String> name_list = event.getClick_name();
            List<String> type_list = event.getClick_type();
            List<String> name_url = event.getClick_url();
            // The three lists are read by the same index, so the type and URL lists must be at
            // least as long as the name list. With two or more names, index 0 fills the cancel
            // button and index 1 the ok button; with one name there is only an ok button.
            if (name_list != null && type_list != null && name_url != null) {
                if (name_list.size() > 1) {
                    info.setActionCancelStr(name_list.get(0));
                    info.setActionOkStr(name_list.get(1));
                    info.setClickActionCancelType(type_list.get(0));
                    info.setClickActionOkType(type_list.get(1));
                    info.setClickActionCancelSubject(name_url.get(0));
                    info.setClickActionOkSubject(name_url.get(1));
                } else {
                    info.setActionOkStr(name_list.get(0));
                    info.setClickActionOkType(type_list.get(0));
                    info.setClickActionOkSubject(name_url.get(0));
                }
                info.setImageUrl(bulletin.getAd_image());
                info.setTitle(bulletin.getAd_title());
                info.setContent(bulletin.getAd_content());
                // Created once and reused for later bulletins.
                if (announcementDialog == null) {
                    announcementDialog = new AnnouncementDialog(this);
                }
                announcementDialog.showAnnouncement(info);
            }
        }
    }

    @Override
    public void onDataRefresh(int id) {
    }

    @Override
    protected void onDestroy() {
        // Unbinds the download service if a connection is still set, then cancels any assist
        // request started by connectServiceByAssist and drops the callback reference.
        super.onDestroy();
        if (downloadConnection != null) {
            unbindService(downloadConnection);
        }
        if (connectCall != null) {
            connectCall.cancel();
            connectCallback = null;
        }
    }
}
