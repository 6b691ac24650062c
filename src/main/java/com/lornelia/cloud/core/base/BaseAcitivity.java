/*
 * An abstract base activity that gathers the dialogs, loading prompts and pushed-message handling
 * shared by the screens that extend it. onResume registers the activity with the websocket handler
 * stub and the network change manager, and onPause removes it. Pushed messages then arrive through
 * refresh, and dispatchRefreshData routes each key either to a dialog or to a protected hook that
 * subclasses may override. On the queue path, a wait-success dialog leads to a signed ensureUse
 * request and then to launchGameStream, which builds a GStreamApp for the "dlflow" product code or
 * writes and opens an RDP file for RDP codes. On the assist path, showAssistSuccess stores the
 * queue result, connectByAssist sends it, and the callback builds a GStreamApp in
 * onAssistConnectResult.
 */
package com.lornelia.cloud.core.base;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;

import com.lornelia.base.communication.nvstream.http.GStreamApp;
import com.lornelia.base.communication.websocket.WebSocketClientWrapper;
import com.lornelia.base.db.SPController;
import com.lornelia.base.io.appupdate.UpdateAppBean;
import com.lornelia.base.io.data.BackgroundDataObserver;
import com.lornelia.base.service.DownloadService;
import com.lornelia.base.util.GsonHelper;
import com.lornelia.cloud.R;
import com.lornelia.cloud.api.callback.ConnectByAssistCallback;
import com.lornelia.cloud.api.connect.ConnectApi;
import com.lornelia.cloud.app.serviceinfo.ServiceInfoActivity;
import com.lornelia.cloud.bean.AnnouncementInfo;
import com.lornelia.cloud.bean.BannerInfo;
import com.lornelia.cloud.bean.Connect;
import com.lornelia.cloud.bean.DataBeanMsg;
import com.lornelia.cloud.bean.SimpleResult;
import com.lornelia.cloud.core.dialog.LoadingProgressDialog;
import com.lornelia.cloud.core.dialog.PromptDialog2;
import com.lornelia.cloud.core.common.component.titlebar.DLTitleBar;
import com.lornelia.cloud.core.prompt.PromptView;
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
import com.lornelia.cloud.wiget.dialog.NewUserCouponDialog;
import com.lornelia.dlbaselib.util.ParamSigner;
import com.lornelia.dlbaselib.util.SignUtil;
import com.lornelia.gamestream.core.loader.DLImageLoader;
import com.lornelia.gamestream.core.ui.dialog.prompt.PromptDialog;
import com.lornelia.gamestream.core.ui.gamestream.GameStreamActivity;
import com.fennevia.util.NetUtil;
import com.lornelia.gamestream.core.utils.GSLog;
import com.lornelia.gamestream.core.utils.OnNoDoubleClickListener;
import com.lornelia.gamestream.core.utils.ToastUtil;
import com.fennevia.activity.ActivityStack;
import com.fennevia.util.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 一些公共的数据操作和回调接口提取到这个基类中
 */
public abstract class BaseAcitivity extends BaseAppCompatActivity implements BackgroundDataObserver,
    PromptView, AppStateObserver {

    /**
     * Built from the runtime subclass name, so each subclass logs under its own tag. The same
     * string is the key that onResume registers and onPause removes from the websocket stub, so
     * the two calls must use an identical value.
     */
    private final String logTag = "Activty:" + this.getClass().getName();
    /**
     * refresh handles only this message type; pushes of any other type are ignored.
     */
    private static final int MSG_QUEUEING = 2;

    private PromptDialog downloadDialog;
    /**
     * Compared with the version code of the installed RDP client. A lower value offers a download,
     * and a version code of 0 is treated as not installed.
     */
    private static final int RDP_MIN_VERSION = 63;

    private AnnouncementDialog announcementDialog; //显示公告弹框

    private PromptDialog loadingDialog;
    private LoadingProgressDialog blockingDialog;
    private HintDialog restartDialog;
    private HintDialog waitDialog;
    /**
     * Created lazily by downloadAndInstallRdp and set back to null when a download completes or
     * fails. onDestroy unbinds it only while it is non-null.
     */
    ServiceConnection downloadServiceConnection;

    /**
     * Created on the first assist connect and dismissed by the assist callback, either on success
     * or once retries run out.
     */
    private LoadingDialog waitingDialog;
    /**
     * Keeps the most recent assist request so that onDestroy can cancel it if it is still pending.
     */
    private Call connectCall;
    private ConnectApi connectApi;
    /**
     * Created once in onCreate and reused by every showAssistSuccess call, which replaces its text
     * and listeners each time.
     */
    private PromptDialog2 assistSuccessDialog;

    /**
     * initTitleBar dereferences this in onCreate, so the view must already be bound by the time
     * super.onCreate returns.
     */
    @BindView(R.id.title_bar)
    DLTitleBar mTitleBar;
    /**
     * Set by showAssistSuccess. The assist callback resends this same object on retries, so it
     * must stay unchanged between attempts.
     */
    private DataBean.AutomaticQueueRes automaticQueue; //云助手排队成功数据
    private ConnectByAssistCallback assistConnectCallback; //云助手连接服务器回调
    /**
     * Counts failed assist attempts. The callback retries while the count is at most 2 and gives
     * up when it reaches 3.
     */
    private int retryTimes;//云助手重试次数

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The base class must finish creation first, because the title bar field used by
        // initTitleBar is dereferenced immediately afterwards.
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().addActivity(this);
        initTitleBar();
        // getContext returns this activity, so the cast always succeeds here.
        assistSuccessDialog = new PromptDialog2((Activity) getContext());

        connectApi = new ConnectApi();
        // The callback must exist before any push can trigger connectByAssist, which passes it to
        // the request.
        initAssistConnectCallback();
        GSLog.info(logTag + "------onCreate---->");
    }

    /**
     * 初始化云助手连接回调
     */
    private void initAssistConnectCallback() {
        // On success the waiting dialog is closed and the response is handed on. On failure the
        // stored queue result is resent. Trace: first failure gives retryTimes=1 and a retry,
        // second gives 2 and a retry, third gives 3 > 2 and shows the timeout dialog, so at most
        // three attempts are made.
        assistConnectCallback = new ConnectByAssistCallback() {
            @Override
            public void onResult(boolean success, ConnectServiceByAssistRes connectRes, String errorMsg) {
                if(success){
                    waitingDialog.dismiss();
                    onAssistConnectResult(connectRes);
                }else{
                    retryTimes++;
                    if(retryTimes > 2){
                        waitingDialog.dismiss();
                        showAssistNetTimeoutDialog();
                    }else{
                        connectByAssist(automaticQueue);
                    }
                }
            }
        };
    }

    /**
     * 超过重试次数
     */
    private void showAssistNetTimeoutDialog() {
        // The listener ignores which button was pressed, so this dialog only informs the user.
        HintDialog promptDialog = new HintDialog(this);
        promptDialog.setButtonText(getString(R.string.cancel), getString(R.string.ok));
        promptDialog.setContent(getString(R.string.dl_net_timeOut));
        promptDialog.setOnHintClickListener(new HintDialog.OnHintClickListener() {
            @Override
            public void onClick(int which) {
            }
        });
        promptDialog.show();
    }

    @Override
    public void showMessage(String msg) {
        // No dialog is shown once the activity is finishing. The blocking dialog is created on
        // first use and then reused.
        if (isFinishing()) return;
        if (blockingDialog == null) {
            blockingDialog = new LoadingProgressDialog(this);
        }
        blockingDialog.showWithMessage(msg);
    }

    @Override
    public void dismissPrompt() {
        // Only dismisses when the dialog exists and is visible, so calling this repeatedly or
        // before showMessage does nothing.
        if (blockingDialog != null && blockingDialog.isShowing())
            blockingDialog.dismiss();
    }

    @Override
    public void showLoading(String tip) {
        // Delegates to the two-argument showLoading inherited from the base class; hideLoading
        // below passes false with no text.
        showLoading(true, tip);
    }

    @Override
    public void hideLoading() {
        showLoading(false, null);
    }

    @Override
    public void showPrompt(String text, View.OnClickListener listener) {
        // Maps the prompt interface onto the inherited network-error view, passing the listener
        // through unchanged.
        showNetworkError(true, text, listener);
    }

    @Override
    public void showConfirm(String text, View.OnClickListener listener) {
        // Maps the confirm interface onto the inherited retry view.
        showRetry(true, text, listener);
    }

    /**
     * Intentionally empty; nothing is prepared before a refresh.
     */
    @Override
    public void preRefresh(int msgType) {
    }

    @Override
    public void refresh(int msgType, HashMap<String, Object> data) {
        // Only MSG_QUEUEING payloads are dispatched; any other msgType falls through the switch
        // with no effect.
        switch (msgType) {
            case MSG_QUEUEING:
                dispatchRefreshData(data);
                break;
        }
    }

    /**
     * Walks every entry of the pushed map and reacts to the keys it recognises, so a single push
     * may trigger several handlers. A null or empty map does nothing, and unknown keys are
     * skipped.
     */
    private void dispatchRefreshData(HashMap<String, Object> data) {
        if (data == null || data.isEmpty())
            return;
        Iterator<Map.Entry<String, Object>> it = data.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Object> entry = it.next();
            // The value is a DataBean wrapping a UserNum. In debug builds the queue order is also
            // toasted before the hook receives it.
            if ("queueing_order".equals(entry.getKey())) {
                DataBean dataBean = (DataBean) entry.getValue();
                if (dataBean != null && dataBean.getData() != null) {
                    if (Logger.isDebug()) {
                        setPromptTitle(((DataBean.UserNum) dataBean.getData()).getOrder());
                    }
                    onQueueOrder(((DataBean.UserNum) dataBean.getData()).getOrder());
                }
            } else if ("push_single_queueing".equals(entry.getKey())) {
                DataBean dataBean = (DataBean) entry.getValue();
                if (dataBean != null && dataBean.getData() != null) {

                    // Opens the confirm dialog with a 60-second countdown, then lets the subclass
                    // clear its waiting state.
                    showWaitSuccDialog((DataBean.WaitSucc) dataBean.getData(), 60);
                    onWaitReset();
                }
            } else if ("push_single_restart_finish".equals(entry.getKey())) {
                // Unlike the other keys, this value is a Connect.Meal itself rather than a
                // DataBean. A null meal ends the whole dispatch, so entries after it are not
                // processed.
                Connect.Meal meal = (Connect.Meal) entry.getValue();
                if (meal != null) {
                    onConnectResult(meal.getCid(), meal.getC_type());
                    showRestartFinishDialog(meal);
                } else {
                    return;
                }
            } else if ("homeplay".equals(entry.getKey())) {
                // "homeplay" and "benefits" both lead to the same refresh hook.
                onHomePlayRefresh();
            } else if ("benefits".equals(entry.getKey())) {
                onHomePlayRefresh();
            } else if ("server_is_invalid".equals(entry.getKey())) {
                // Order: clear waiting state, close any open assist prompt, tell the user the
                // service ended, then let the subclass reset its server state.
                onWaitReset();
                dismissAssistDialog();
                showLoggedOutDialog();
                onServerReset();
            } else if ("server_is_ready".equals(entry.getKey())) {
                // Reads the value by key from the map, which yields the same object as the current
                // entry's value.
                DataBean dataBean = (DataBean) data.get("server_is_ready");
                onWaitReset();
                onServerReset();
                showAssistSuccess((DataBean.AutomaticQueueRes) dataBean.getData());
            } else if ("deduct_charge_fail".equals(entry.getKey())) {
                onWaitReset();
                onServerReset();
                dismissAssistDialog();
                showBalanceDialog();
            } else if ("newUserCoupon".equals(entry.getKey())) {
                // The value is cast to DataBeanMsg and passed on; showNewUserCoupon checks it for
                // null.
                showNewUserCoupon((DataBeanMsg) entry.getValue());
            }
        }
    }

    /**
     * 等待结束
     */
    protected void onWaitReset() {

    }
    /**
     * Server结束
     */
    protected void onServerReset() {

    }

    /**
     * Returns silently when the push or its payload is null. Closing the dialog and pressing its
     * button both toast the coupon hint, so the user sees the same message either way.
     */
    private void showNewUserCoupon(final DataBeanMsg<DataBeanMsg.NewUserCoupon> coupon) {
        if (coupon == null || coupon.getData() == null) {
            return;
        }
        NewUserCouponDialog newUserCouponDialog = new NewUserCouponDialog(this);
        newUserCouponDialog.setCouponDialogListener(new NewUserCouponDialog.CouponDialogListener() {
            @Override
            public void onClose() { // 关闭
                setPromptTitle(coupon.getData().getHintMsg());
            }
            @Override
            public void onButtonClick() { // 按钮
                setPromptTitle(coupon.getData().getHintMsg());
            }
        });
        // The dialog is shown at a size taken from two dimension resources, and the image is
        // loaded into it only after showing.
        newUserCouponDialog.showWithSize(BaseAcitivity.this.getResources().getDimensionPixelOffset(R.dimen.px530),
                BaseAcitivity.this.getResources().getDimensionPixelOffset(R.dimen.px601));
        DLImageLoader.getInstance().displayImage(newUserCouponDialog.getImageView(), coupon.getData().getLayerPic());
    }
    //服务已下机：定时关机已到
    private void showLoggedOutDialog() {
        // Builds a new dialog on every call, so repeated pushes can stack several dialogs.
        MessageDialog2 messageDialog2 = new MessageDialog2(getContext());
        messageDialog2.setTitle(getString(R.string.service_has_been_logged_out));
        messageDialog2.setMessage(getString(R.string.the_schedled_shutdown_has_arrived_and_the));
        messageDialog2.show();
    }
    //服务已下机：余额不足
    private void showBalanceDialog() {
        // Same layout as the logged-out dialog, with the insufficient-balance message.
        MessageDialog2 messageDialog2 = new MessageDialog2(getContext());
        messageDialog2.setTitle(getString(R.string.service_has_been_logged_out));
        messageDialog2.setMessage(getString(R.string.insufficient_balance_service_has_been_cancelled));
        messageDialog2.show();
    }

    /**
     * Hook for subclasses; empty here.
     */
    protected void onHomePlayRefresh() {
    }

    /**
     * Hook that receives the cid and type of a restarted machine before the restart dialog is
     * shown.
     */
    protected void onConnectResult(String cid, String cType) {

    }

    /**
     * Hook that receives the user's current queue position from a queueing_order push.
     */
    protected void onQueueOrder(String order) {

    }

    /**
     * 重启完成弹窗
     */
    private void showRestartFinishDialog(final Connect.Meal meal) {
        // One dialog is reused. If it is already showing, a newer meal is ignored until the dialog
        // closes.
        if (restartDialog == null) {
            restartDialog = new HintDialog(this);
        }

        if (!restartDialog.isShowing()) {
            restartDialog.setCancelable(false);
            // The meal is kept as the dialog tag, and the confirm handler reads it back from the
            // tag when launching.
            restartDialog.setTag(meal);
            restartDialog.setButtonText(getString(R.string.cancel), getString(R.string.ok));
            restartDialog.setContent(getString(R.string.restart_finish));
            restartDialog.setOnHintClickListener(new HintDialog.OnHintClickListener() {
                @Override
                public void onClick(int which) {
                    if (which == HintDialog.WHICH_CONFIRM) {
                        launchGameStream(BaseAcitivity.this, (Connect.Meal) restartDialog.getTag());
                    }
                }
            });
            restartDialog.show();
        }
    }

    /**
     * 排队成功，确认使用服务器提示弹框
     */
    private void showWaitSuccDialog(final DataBean.WaitSucc waitSucc, int closeTime) {
        // One dialog is reused, and a second success that arrives while it is visible is ignored.
        // Content: a non-empty txt with time_slot_in == 1 shows time_slot_txt, a non-empty txt
        // otherwise shows txt, and an empty txt shows a formatted message with the saved product
        // name, or the generic service string if none is saved.
        if (waitDialog == null) {
            waitDialog = new HintDialog(this);
        }

        if (!waitDialog.isShowing()) {
            waitDialog.setCancelable(false);
            waitDialog.setTag(waitSucc);
            if (!TextUtils.isEmpty(waitSucc.getTxt())) {
                if (waitSucc.getTime_slot_in() == 1) {
                    waitDialog.setContent(waitSucc.getTime_slot_txt());
                } else {
                    waitDialog.setContent(waitSucc.getTxt());
                }
            } else {
                String productName = (String) SpUtil.get(
                        BaseAcitivity.this, "Wait_ProductName",
                        BaseAcitivity.this.getString(R.string.service));
                waitDialog.setContent(String.format(getString(R.string.waiting_have_resource), productName));
            }

            // closeTime is in the dialog's countdown units: 60 for a live push, or the stub's
            // remaining value when the message is replayed after resume.
            waitDialog.setCountdownEnabled(true);
            waitDialog.setCountdown(closeTime);
            waitDialog.setOnHintClickListener(new HintDialog.OnHintClickListener() {
                @Override
                public void onClick(int which) {
                    // The tag is read when the button is clicked, so it reflects the waitSucc set
                    // when the dialog was last opened.
                    DataBean.WaitSucc mWaitSucc = (DataBean.WaitSucc) waitDialog.getTag();
                    if (mWaitSucc == null)
                        return;
                    if (which == HintDialog.WHICH_CONFIRM) {
                        // Confirm shows the blocking dialog first, and the ensureUse response or
                        // its final failure dismisses it. Timeout opens the timeout dialog, and
                        // cancel releases the resource on the server.
                        showMessage("");
                        requestEnsureUse(mWaitSucc);
                    } else if (which == HintDialog.WHICH_TIMEOUT) {
                        showWaitTimeoutDialog(mWaitSucc.getProductcode());
                    } else if (which == HintDialog.WHICH_CANCEL) {
                        cancelServer(mWaitSucc.getResourceid());
                    }
                }
            });
            waitDialog.show();
        }
    }

    /**
     * 确认使用时，超时被挤下来的提示框
     */
    private void showWaitTimeoutDialog(String productCode) {
        // Confirm opens the service info screen for the product that was lost; other buttons do
        // nothing.
        HintDialog promptDialog = new HintDialog(this);
        promptDialog.setContent(getString(R.string.wait_user_notClick_timeout));
        promptDialog.setOnHintClickListener(new HintDialog.OnHintClickListener() {
            @Override
            public void onClick(int which) {
                if (which == HintDialog.WHICH_CONFIRM) {
                    ServiceInfoActivity.start(BaseAcitivity.this, productCode);
                }
            }
        });
        promptDialog.show();
    }

    /**
     * Shared by every ensureUse attempt. Any response resets it to 0, and each failure increments
     * it.
     */
    private int retryCount;  //网络请求重试次数

    /**
     * Builds the request from the wait-success data. Visitors send their login name as uname with
     * tourists=1 and product_vip=1. Registered users send their stored phone number, tourists=0,
     * the server's product_vip and time_slot_in.
     */
    private void requestEnsureUse(DataBean.WaitSucc waitSucc) {
        Map<String, String> pramas = new HashMap<>(8);
        if (UserUtil.getUserType().equals("visitor")) {
            pramas.put("uname", waitSucc.getLogin_name());
            pramas.put("tourists", "1");
            pramas.put("product_vip", "1");
            pramas.put("pcode", waitSucc.getPcode());
        } else {
            pramas.put("uname", (String) SpUtil.get(this, "UserPhoneNum", ""));
            pramas.put("tourists", "0");
            pramas.put("product_vip", waitSucc.getProduct_vip());
            pramas.put("pcode", waitSucc.getPcode());
            pramas.put("time_slot_in", waitSucc.getTime_slot_in() + "");
        }
        pramas.put("productcode", waitSucc.getProductcode());
        pramas.put("resourceid", waitSucc.getResourceid());
        //工号名称
        pramas.put("login_name", waitSucc.getLogin_name());
        pramas.put("netType", NetUtil.getNetworkState(this) + "");
        // auth is a signature over all parameters joined together, so it must be added last; any
        // parameter added after it would not be covered.
        pramas.put("auth", SignUtil.sign(ParamSigner.join(pramas)));
        ApiFactory.getApi().ensureUse(pramas).enqueue(new Callback<ApiResponse<Connect.Meal>>() {

            @Override
            public void onResponse(Call<ApiResponse<Connect.Meal>> call, Response<ApiResponse<Connect.Meal>> response) {
                // Any HTTP response ends retrying and closes the blocking dialog. Only a
                // successful body with data launches the stream, after copying game_mark from the
                // wait-success data; a failed body toasts its message, and a non-2xx or empty
                // response shows nothing more.
                dismissPrompt();
                retryCount = 0;
                if (response.isSuccessful() && response.body() != null) {
                    final ApiResponse<Connect.Meal> meal = response.body();
                    if (meal.isSuccess() && meal.getData() != null) {
                        meal.getData().setGame_mark(waitSucc.getGame_mark());
                        launchGameStream(BaseAcitivity.this, meal.getData());
                    } else {
                        setPromptTitle(meal.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Connect.Meal>> call, Throwable t) {
                // Trace: first failure gives 1 and a retry, second gives 2 and a retry, third
                // gives 3 > 2 and shows the timeout dialog. Retries take their data from the wait
                // dialog tag, not from the captured argument.
                retryCount ++;
                if(retryCount > 2){
                    dismissPrompt();
                    showNetTimeoutDialog();
                }else{
                    requestEnsureUse((DataBean.WaitSucc) waitDialog.getTag());
                }
            }
        });
    }

    /**
     * 超过重试次数
     */
    private void showNetTimeoutDialog() {
        // The listener ignores which button was pressed; the dialog only reports that the network
        // timed out.
        HintDialog promptDialog = new HintDialog(this);
        promptDialog.setButtonText(getString(R.string.cancel), getString(R.string.ok));
        promptDialog.setContent(getString(R.string.dl_net_timeOut));
        promptDialog.setOnHintClickListener(new HintDialog.OnHintClickListener() {
            @Override
            public void onClick(int which) {
            }
        });
        promptDialog.show();
    }

    /**
     * 取消排队
     */
    public void cancelServer(String resourceId) {
        // Fire-and-forget release of a queued resource. The outcome is only logged, and nothing is
        // shown to the user.
        Map<String, String> params = new HashMap<>(2);
        params.put("resourceid", resourceId);
        // As in requestEnsureUse, the signature is computed over the parameters already present
        // and added last.
        params.put("auth", SignUtil.sign(ParamSigner.join(params)));
        ApiFactory.getApi().cancelServer(params).enqueue(new Callback<SimpleResult>() {
            @Override
            public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
                if (response == null || response.body() == null || !response.body().isSuccess()) {
                    GSLog.info(logTag + " cancel Server error.");
                } else {
                    GSLog.info(logTag + " cancel Server success.");
                }
            }

            @Override
            public void onFailure(Call<SimpleResult> call, Throwable t) {
                GSLog.info(logTag + " cancel Server error. t: " + t.getMessage());
            }
        });
    }

    /**
     * Three outcomes: a null response toasts a server error; success with data builds stream
     * parameters and launches; anything else shows a dialog with the server message, or a
     * logged-out text when that message is empty.
     */
    private void onAssistConnectResult(ConnectServiceByAssistRes connectServiceRes) {
        if (connectServiceRes == null) {
            setPromptTitle(getString(R.string.server_err));
        } else if (connectServiceRes.isSuccess() && connectServiceRes.getData() != null) {
            ConnectServiceByAssistRes.ConnectServiceByAssistResponse connectServiceByAssistResponse = connectServiceRes.getData();
            if (!TextUtils.isEmpty(connectServiceRes.getData().getIp())) {
                AppCacheHelper.putString("key_sampling_service_ip", connectServiceRes.getData().getIp());
            }
            if (!TextUtils.isEmpty(connectServiceByAssistResponse.getIp())) {
                AppCacheHelper.putString("key_sampling_service_ip", connectServiceByAssistResponse.getIp());
            }

            // The address is stored under connectServiceIpKey in preferences as well as in the
            // sampling-service cache.
            SpUtil.put(this, "connectServiceIpKey", connectServiceByAssistResponse.getIp());
            // 通信层对象
            GStreamApp gStreamApp = new GStreamApp();
            gStreamApp.setHost(connectServiceByAssistResponse.getIp());
            gStreamApp.setControlPort(connectServiceByAssistResponse.getCentport());
            gStreamApp.setVideoPort(connectServiceByAssistResponse.getVideoport());
            gStreamApp.setAudioPort(connectServiceByAssistResponse.getAudioport());
            gStreamApp.setSessionKey(connectServiceByAssistResponse.getSession_key());
            gStreamApp.setCid(connectServiceByAssistResponse.getCid());
            gStreamApp.setcType(connectServiceByAssistResponse.getC_type());
            gStreamApp.setTestNetDelayPort(connectServiceByAssistResponse.getSpeed_port());
            gStreamApp.setUseTip(connectServiceByAssistResponse.getMsg());
            gStreamApp.setUserType(connectServiceByAssistResponse.getProduct_vip());
            gStreamApp.setAdUrl(AppCacheHelper.getString("Ad_Url_Key"));
            gStreamApp.setAdPicUrl(AppCacheHelper.getString("Ad_ImgUrl_Key"));
            gStreamApp.setMousePort(connectServiceByAssistResponse.getCursorport());
            // The host and speed-test port are saved as the default input address and port in the
            // shared preferences controller.
            SPController.getInstance().setStringValue("key_default_input_ip_address", gStreamApp.getHost());
            SPController.getInstance().setIntValue("key_default_input_port", gStreamApp.getTestNetDelayPort());
            if (UserUtil.getUserType().equals("visitor")) {
                gStreamApp.setTourists("1");
            } else {
                gStreamApp.setTourists("0");
            }


            // Only the first comma-separated part is used as the app id. Examples: "12,34" gives
            // 12, "56" gives 56, and a non-digit value leaves the app id unset.
            if (!TextUtils.isEmpty(connectServiceByAssistResponse.getGame_mark())) {
                if (connectServiceByAssistResponse.getGame_mark().contains(",")) {
                    String[] game_marks = connectServiceByAssistResponse.getGame_mark().split(",");
                    if (game_marks.length > 0 && game_marks[0] != null && TextUtils.isDigitsOnly(game_marks[0])) {
                        gStreamApp.setAppId(Integer.parseInt(game_marks[0]));
                    }
                } else if (TextUtils.isDigitsOnly(connectServiceByAssistResponse.getGame_mark())) {
                    gStreamApp.setAppId(Integer.parseInt(connectServiceByAssistResponse.getGame_mark()));
                }
            }

            // Visitors are identified by login name. Registered users use the cached user's uname,
            // falling back to the stored phone number when no user info is cached.
            if (UserUtil.getUserType().equals("visitor")) {
                gStreamApp.setUserName(connectServiceByAssistResponse.getLogin_name());//游客用作标识符
            } else if (AppCacheHelper.getUserInfo() != null) {
                gStreamApp.setUserName(AppCacheHelper.getUserInfo().getUname());
            } else {
                gStreamApp.setUserName((String) SpUtil.get(getContext(), "UserPhoneNum", ""));
            }

            if (AppCacheHelper.getUserInfo() != null) {
                gStreamApp.setNickName(AppCacheHelper.getUserInfo().getNickname());
            }

            // Launch needs a non-empty cid, type, ip and session key and non-zero control, video
            // and audio ports. A missing cursor port alone does not block launch, because it falls
            // back to 58005.
            if (!isEmptyString(connectServiceByAssistResponse.getCid()) &&
                    !isEmptyString(connectServiceByAssistResponse.getC_type()) &&
                    !isEmptyString(connectServiceByAssistResponse.getIp()) &&
                    !isEmptyString(connectServiceByAssistResponse.getSession_key()) &&
                    connectServiceByAssistResponse.getCentport() != 0 &&
                    connectServiceByAssistResponse.getVideoport() != 0 &&
                    connectServiceByAssistResponse.getAudioport() != 0) {
                if (gStreamApp.getMousePort() == 0) {
                    gStreamApp.setMousePort(58005);
                }
                Logger.debug("BY000", "flow connect ip:" + gStreamApp.getHost() + ",vp:" + gStreamApp.getVideoPort() + ",ap:" + gStreamApp.getAudioPort()
                        + ",cp:" + gStreamApp.getControlPort());
                // After launching, the wait screen is closed by name and the global flag records
                // that a stream was started.
                GameStreamActivity.launchForGameStreamActivity(getContext(), gStreamApp);
                ActivityStack.getInstance().finishByName("NewWaitActivity");
                AppConstants.isStreamLaunched = true;
            } else {
                // Debug builds and release builds show different fixed toast texts.
                if (Logger.isDebug()) {
                    Toast.makeText(getContext(), "\u8fde\u63a5\u7f3a\u5c11\u53c2\u6570", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "\u670d\u52a1\u5668\u5730\u5740\u5f02\u5e38", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            MessageDialog2 messageDialog2 = new MessageDialog2(getContext());
            messageDialog2.setTitle(R.string.tip);
            if (!TextUtils.isEmpty(connectServiceRes.getMsg())) {
                messageDialog2.setMessage(connectServiceRes.getMsg());
            } else {
                messageDialog2.setMessage(getString(R.string.service_has_been_logged_out));
            }
            messageDialog2.show();
        }
    }

    /**
     * True for null or "", false for any other string, including whitespace.
     */
    public boolean isEmptyString(String str) {
        return str == null || str.equals("");
    }

    /**
     * Always caches a non-empty ip and cid first. Then "dlflow" meals start the stream screen, RDP
     * product codes go through the RDP client, and any other pcode does nothing more.
     */
    public void launchGameStream(Context context, Connect.Meal meal) {
        if (meal == null) {
            return;
        }
        if (!TextUtils.isEmpty(meal.getIp())) {
            AppCacheHelper.putString("key_sampling_service_ip", meal.getIp());
        }
        if (!TextUtils.isEmpty(meal.getCid())) {
            AppCacheHelper.putString("key_connect_cid", meal.getCid());
        }
        if ("dlflow".equals(meal.getPcode())) {
            SpUtil.put(this, "connectServiceIpKey", meal.getIp());
            // 通信层对象
            GStreamApp gStreamApp = new GStreamApp();
            gStreamApp.setHost(meal.getIp());
            gStreamApp.setControlPort(meal.getCentport());
            gStreamApp.setVideoPort(meal.getVideoport());
            gStreamApp.setAudioPort(meal.getAudioport());
            gStreamApp.setSessionKey(meal.getSession_key());
            gStreamApp.setCid(meal.getCid());
            gStreamApp.setcType(meal.getC_type());
            gStreamApp.setTestNetDelayPort(meal.getSpeed_port());
            gStreamApp.setUseTip(meal.getMsg());
            gStreamApp.setUserType(meal.getProduct_vip());
            gStreamApp.setAdUrl(AppCacheHelper.getString("Ad_Url_Key"));
            gStreamApp.setAdPicUrl(AppCacheHelper.getString("Ad_ImgUrl_Key"));
            gStreamApp.setMousePort(meal.getCursorport());
            SPController.getInstance().setStringValue("key_default_input_ip_address", gStreamApp.getHost());
            // In this path the control port, not the speed-test port, is saved as the default
            // input port.
            SPController.getInstance().setIntValue("key_default_input_port", gStreamApp.getControlPort());
            if (UserUtil.getUserType().equals("visitor")) {
                gStreamApp.setTourists("1");
            } else {
                gStreamApp.setTourists("0");
            }


            // Same parsing as the assist path: only the leading digits-only part before a comma
            // becomes the app id.
            if (!TextUtils.isEmpty(meal.getGame_mark())) {//此处代表的为APPID
                if (meal.getGame_mark().contains(",")) {
                    String[] game_marks = meal.getGame_mark().split(",");
                    if (game_marks.length > 0 && game_marks[0] != null && TextUtils.isDigitsOnly(game_marks[0])) {
                        gStreamApp.setAppId(Integer.parseInt(game_marks[0]));
                    }
                } else if (TextUtils.isDigitsOnly(meal.getGame_mark())) {
                    gStreamApp.setAppId(Integer.parseInt(meal.getGame_mark()));
                }
            }

            // Registered users here always fall back to the stored phone number; cached user info
            // and nickname are not consulted.
            if (UserUtil.getUserType().equals("visitor")) {
                gStreamApp.setUserName(meal.getLogin_name());//游客用作标识符
            } else {
                gStreamApp.setUserName((String) SpUtil.get(context, "UserPhoneNum", ""));
            }

            Logger.debug("BY000", "connect cid0:" + meal.getCid() + ",ctype:" + meal.getC_type() + ",ip:" + meal.getIp()
                    + ",centport: " + meal.getCentport()
                    + ",videport: " + meal.getVideoport() + ", audioport: " + meal.getAudioport());
            // Same launch requirements as the assist path; when they fail, debug builds show the
            // missing-parameters string and release builds the server-error string.
            if (!TextUtils.isEmpty(meal.getCid()) && !TextUtils.isEmpty(meal.getC_type())
                    && !TextUtils.isEmpty(meal.getIp()) && !TextUtils.isEmpty(meal.getSession_key())
                    && meal.getCentport() != 0 && meal.getVideoport() != 0 && meal.getAudioport() != 0) {
                if (gStreamApp.getMousePort() == 0) {
                    gStreamApp.setMousePort(58005);
                }
                GSLog.info(logTag + " flow connect ip:" + gStreamApp.getHost() + ",vp:" + gStreamApp.getVideoPort() + ",ap:" + gStreamApp.getAudioPort()
                        + ",cp:" + gStreamApp.getControlPort());
                Logger.info("BY000", "to launch gamestream");
                GameStreamActivity.launchForGameStreamActivity(context, gStreamApp);
                AppConstants.isStreamLaunched = true;
            } else {
                if (Logger.isDebug()) {
                    Toast.makeText(context, context.getString(R.string.missing_connection_parameters), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, context.getString(R.string.server_err), Toast.LENGTH_SHORT).show();
                }
                Logger.info("BY000", "return return return...");
            }
        } else if (Connect.Meal.TypeContainsRdp(meal.getPcode())) {
            Logger.debug("dev", "rdp connect name:" + meal.getLogin_name() + ",ip:" + meal.getIp() + ",port:" + meal.getRdpport());

            if (!TextUtils.isEmpty(meal.getCid()) && !TextUtils.isEmpty(meal.getC_type())
                    && !TextUtils.isEmpty(meal.getLogin_name()) && !TextUtils.isEmpty(meal.getPwd())
                    && !TextUtils.isEmpty(meal.getRdpport()) && !TextUtils.isEmpty(meal.getIp())) {

                // With the client installed, the connect info is saved with an empty tip when msg
                // is null, and the RDP file is opened only if it was written.
                if (AppInstallTipHelper.isRdpInstalled(context)) {
                    String tip = (meal.getMsg() == null ? "" : meal.getMsg());
                    AppInstallTipHelper.saveConnectInfo(context, meal.getCid(), meal.getC_type(), tip);
                    if (RdpFileUtils.makeRdpFile(context, meal.getLogin_name(), meal.getPwd(), meal.getIp(), meal.getRdpport())) {
                        RdpFileUtils.openRdpFile(context);
                    }
                    AppConstants.isStreamLaunched = true;
                } else {
                    // Without a usable client, the hint depends on the version code. Examples: 0
                    // gives the install prompt, 40 gives the too-low prompt, and 63 or more shows
                    // nothing.
                    int mVersionCode = PackageUtils.getVersionCode(BaseAcitivity.this, AppInstallTipHelper.getRdpPackageName());
                    if (mVersionCode < RDP_MIN_VERSION) {
                        String tip = getString(R.string.rdp_version_too_low);
                        if (mVersionCode == 0) {
                            tip = getString(R.string.install_rdp);
                        }
                        showRdpHint(tip);
                    }
                }
            } else {
                if (Logger.isDebug()) {
                    Toast.makeText(context, context.getString(R.string.missing_connection_parameters), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, context.getString(R.string.server_err), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * A new dialog each time; only confirm starts the download.
     */
    public void showRdpHint(String tip) {
        HintDialog promptDialog = new HintDialog(this);
        promptDialog.setContent(tip);
        promptDialog.setOnHintClickListener(new HintDialog.OnHintClickListener() {
            @Override
            public void onClick(int which) {
                if (which == HintDialog.WHICH_CONFIRM) {
                    downloadAndInstallRdp();
                }
            }
        });
        promptDialog.show();
    }

    /**
     * Binding to DownloadService triggers the download once the connection is delivered. The
     * connection is created only if none is pending. If the service is already running, a toast is
     * shown instead of binding a second time.
     */
    private void downloadAndInstallRdp() {
        if (downloadServiceConnection == null) {
            downloadServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    DownloadService mService = ((DownloadService.DownloadBinder) service).getService();
                    // The file is saved under the external storage root, and an empty version
                    // string is passed.
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                    UpdateAppBean bean = new UpdateAppBean();
                    bean.setTargetPath(path);
                    bean.setNewVesion("");
                    //设置apk下载路径
                    bean.setApkFileUrl("http://downloads.example/apk/remote_rdp.apk");

                    mService.startDownload(bean, new DownloadService.AppUpdateDownloadCallback() {
                        @Override
                        public void onStart() {
                            showDownloadProgress(getString(R.string.download_rdp));
                        }

                        @Override
                        public void onProgress(float progress, long max) {
                            // The float progress is truncated for display, so 42.7 shows as "42%".
                            if (downloadDialog != null) {
                                downloadDialog.setContentText(getString(R.string.downloading_rdp) + " " + ((int) progress) + "%");
                            }
                        }

                        @Override
                        public void setMax(long maxProgress) {

                        }

                        @Override
                        public boolean onCompleted(File file) {
                            // Clearing the field lets a later call build a fresh connection.
                            downloadServiceConnection = null;
                            dismissDownloadDialog();
                            return false;
                        }

                        @Override
                        public void onError(String errorMsg) {
                            downloadServiceConnection = null;
                            dismissDownloadDialog();
                            ToastUtil.getInstance().show(getString(R.string.download_rdp_err));
                        }
                    });
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {

                }
            };
        }
        if (!DownloadService.mIsRunning) {
            Intent intent = new Intent(BaseAcitivity.this, DownloadService.class);
            bindService(intent, downloadServiceConnection, BIND_AUTO_CREATE);
        } else {
            ToastUtil.getInstance().show(getString(R.string.downloading_rdp));
        }
    }

    /**
     * The progress dialog is created once and reused. It is shown only when not already visible
     * and the activity is not finishing.
     */
    private void showDownloadProgress(String msg) {
        if (downloadDialog == null) {
            downloadDialog = new PromptDialog(this, PromptDialog.PROGRESS_TYPE);
        }
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.setContentText(msg);
        downloadDialog.changePromptType(PromptDialog.PROGRESS_TYPE);
        if (!downloadDialog.isShowing() && !isFinishing()) {
            downloadDialog.show();
        }
    }

    /**
     * Skips dismissal when no dialog exists or the activity is finishing.
     */
    private void dismissDownloadDialog() {
        if (downloadDialog == null) {
            return;
        }
        if (isFinishing()) {
            return;
        }
        downloadDialog.dismiss();
    }

    /**
     * 显示公告弹框
     */
    public void showBulletinDialog(BannerInfo.Bulletin bulletin) {
        if (!TextUtils.isEmpty(bulletin.getAd_event())) {
            AnnouncementInfo announcementInfo = new AnnouncementInfo(); //公告信息实体类
            BannerInfo.AdEvent adEvent;
            try {
                adEvent = GsonHelper.getGson().fromJson(bulletin.getAd_event(), BannerInfo.AdEvent.class);
            } catch (Exception e) {
                return;
            }
            List<String> clickName = adEvent.getClick_name();//按钮名称
            List<String> clickType = adEvent.getClick_type();//按钮点击类型
            List<String> clickUrl = adEvent.getClick_url();  //按钮点击目标
            if (clickName == null || clickType == null || clickUrl == null)
                return;
            if (clickName.size() > 1) { //判断有无取消按钮
                announcementInfo.setActionCancelStr(clickName.get(0));
                announcementInfo.setActionOkStr(clickName.get(1));
                announcementInfo.setClickActionCancelType(clickType.get(0));
                announcementInfo.setClickActionOkType(clickType.get(1));
                announcementInfo.setClickActionCancelSubject(clickUrl.get(0));
                announcementInfo.setClickActionOkSubject(clickUrl.get(1));
            } else {
                announcementInfo.setActionOkStr(clickName.get(0));
                announcementInfo.setClickActionOkType(clickType.get(0));
                announcementInfo.setClickActionOkSubject(clickUrl.get(0));
            }
            announcementInfo.setImageUrl(bulletin.getAd_image());
            announcementInfo.setTitle(bulletin.getAd_title());
            announcementInfo.setContent(bulletin.getAd_content());
            // The announcement dialog is created once and reused for later bulletins.
            if (announcementDialog == null) {
                announcementDialog = new AnnouncementDialog(this);
            }
            announcementDialog.showAnnouncement(announcementInfo);
        }
    }

    /**
     * 初始化TitleBar
     */
    private void initTitleBar() {
        // Title bar regions 1 and 2 close the page; clicks on other ids are ignored.
        mTitleBar.setOnTitleBarClickListener(new DLTitleBar.TitleBarClickListener() {
            @Override
            public void onTitleBarClick(View view, int id, String text) {
                // 点击左侧区域时关闭页面
                if (id == 1 || id == 2) {
                    finish();
                }
            }
        });
    }

    /*获取titleBar*/
    public DLTitleBar getTitleBar() {
        // Exposes the bound title bar so subclasses can change it.
        return mTitleBar;
    }


    @Override
    public void showWarning(String msg) {
        // Nothing is shown once the activity is finishing or destroyed. On API 17 and below, the
        // short-circuit skips the isDestroyed call. An empty msg falls back to the common loading
        // text.
        if (isFinishing()) {
            return;
        }
        if ((android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1
                || !isDestroyed())) {
            if (loadingDialog == null) {
                loadingDialog = new PromptDialog(this, PromptDialog.PROGRESS_TYPE);
            }
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setContentText(TextUtils.isEmpty(msg) ? getString(R.string.common_loading_msg) : msg);
            loadingDialog.changePromptType(PromptDialog.PROGRESS_TYPE);
            if (!loadingDialog.isShowing() && !isFinishing()) {
                loadingDialog.show();
            }
        }
    }

    @Override
    public void hidePrompt() {
        // Skips dismissal when the dialog was never created or the activity is finishing.
        if (loadingDialog == null) {
            return;
        }
        if (isFinishing()) {
            return;
        }
        loadingDialog.dismiss();
    }

    @Override
    public PromptDialog getPromptDialog() {
        // Returns null before the first showWarning and after onDestroy clears the dialog.
        return loadingDialog;
    }

    @Override
    public void setPromptTitle(String text) {
        // Empty or null text is ignored, so callers may pass server messages without checking
        // them.
        if (!TextUtils.isEmpty(text)) {
            ToastUtil.getInstance().show(text);
        }
    }

    @Override
    public Context getContext() {
        // Lets shared code treat the activity as its own context.
        return this;
    }

    @Override
    protected void onResume() {
        // Registration happens on every resume and is undone in onPause, so only the foreground
        // activity receives pushes. Messages that arrived in between are replayed afterwards by
        // checkBackgroundMessage.
        super.onResume();
        GSLog.info(logTag + "------onResume---->");
        com.umeng.analytics.MobclickAgent.onResume(this);
        /** 后台websocket对象设置当前的activity**/
        if (WebSocketClientWrapper.getInstance().getWebSocketHandleStub() != null) {
            WebSocketClientWrapper.getInstance().getWebSocketHandleStub().addObserver(logTag, this, -1);
            ((CloudPcWebsocketHandleStub) WebSocketClientWrapper.getInstance().getWebSocketHandleStub()).checkConnectAlive();
        }
        NetworkChangeManager.getInstance().addListener(BaseAcitivity.this);
        checkBackgroundMessage();
    }

    // 检查是否有后台消息
    private void checkBackgroundMessage() {

        // Replays one message received while no activity was observing. The flag is cleared first
        // so the message is shown only once. Each type acts only when its stored payload is
        // present, and any non-empty type first resets the waiting state.
        CloudPcWebsocketHandleStub mStub = (CloudPcWebsocketHandleStub) WebSocketClientWrapper.getInstance().getWebSocketHandleStub();
        if (mStub != null && mStub.getRecMsgInBackground()) {
            mStub.setRecMsgInBackground(false);
            String msgType = mStub.getRecMsgTypeInBackground();
            if(!TextUtils.isEmpty(msgType)){
                onWaitReset();
                if ("push_single_queueing".equals(msgType) && mStub.getWaitSucBean() != null) {
                    // A still-valid notification reopens the confirm dialog with the stub's
                    // remaining countdown; an expired one shows the timeout dialog.
                    if (mStub.getWaitSucNotifyFlag()) { //不超时
                        showWaitSuccDialog(mStub.getWaitSucBean(), mStub.getCountDownValue());
                    } else { //超时
                        showWaitTimeoutDialog(mStub.getWaitSucBean().getProductcode());
                    }
                } else if ("push_single_restart_finish".equals(msgType) && mStub.getRestartFinishMeal() != null) {
                    showRestartFinishDialog(mStub.getRestartFinishMeal());
                } else if ("server_is_ready".equals(msgType) && mStub.getAutomaticQueueSuccess() != null) {
                    showAssistSuccess(mStub.getAutomaticQueueSuccess());
                } else if ("server_is_invalid".equals(msgType) && mStub.getAutomaticQueueTimeout() != null) {
                    // On replay, an invalid-server message only closes the assist prompt, without
                    // the logged-out dialog shown for a live push.
                    dismissAssistDialog();
                }
            }
        }
    }

    /**
     * 显示云助手弹框连接成功
     */
    public void showAssistSuccess(DataBean.AutomaticQueueRes msg){
        // Stores the queue result so that assist retries can resend it. Listeners are replaced on
        // each call, so a confirm press always connects with the latest result.
        automaticQueue = msg;
        //云助手弹框提示
        assistSuccessDialog.setPromptContent(getString(R.string.connect_service_by_assist_success_tip));
        assistSuccessDialog.setNegativeListener(new OnNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                assistSuccessDialog.dismiss();
            }
        });
        assistSuccessDialog.setPositiveListener(new OnNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                assistSuccessDialog.dismiss();
                connectByAssist(msg);
            }
        });
        assistSuccessDialog.show();
    }

    private void dismissAssistDialog() {
        // Safe to call before the dialog has been shown; it only dismisses when visible.
        if(assistSuccessDialog!=null&&assistSuccessDialog.isShowing()){
            assistSuccessDialog.dismiss();
        }
    }

    private void connectByAssist(DataBean.AutomaticQueueRes automaticQueueRes) {
        // The request needs uname, login name and product code. If any is empty it returns without
        // showing the waiting dialog.
        if (automaticQueueRes == null || TextUtils.isEmpty(automaticQueueRes.getUname()) || TextUtils.isEmpty(automaticQueueRes.getLogin_name()) || TextUtils.isEmpty(automaticQueueRes.getProductcode())) {
            return;
        }

        if (waitingDialog == null) {
            waitingDialog = new LoadingDialog(this);
        }
        waitingDialog.show();
        // The call is kept so onDestroy can cancel it; the result arrives through
        // assistConnectCallback.
        connectCall = connectApi.connectByAssist(automaticQueueRes.getUname(), automaticQueueRes.getLogin_name(), automaticQueueRes.getProductcode(), assistConnectCallback);
    }

    @Override
    protected void onPause() {
        // Mirrors onResume: the observer is removed by the same logTag key, and the network
        // listener is detached.
        super.onPause();
        GSLog.info(logTag + "------onPause---->");
        com.umeng.analytics.MobclickAgent.onPause(BaseAcitivity.this);
        /** 释放websocket当前的activity **/
        if (WebSocketClientWrapper.getInstance().getWebSocketHandleStub() != null) {
            WebSocketClientWrapper.getInstance().getWebSocketHandleStub().removeObserver(logTag);
        }
        NetworkChangeManager.getInstance().removeListener(BaseAcitivity.this);
    }

    @Override
    protected void onDestroy() {
        // Removes the activity from the stack, dismisses and drops both loading dialogs, unbinds
        // any pending download connection and cancels an in-flight assist request.
        super.onDestroy();
        ActivityStack.getInstance().removeActivity(BaseAcitivity.this);
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }

        if (blockingDialog != null) {
            if (blockingDialog.isShowing()) {
                blockingDialog.dismiss();
            }
            blockingDialog = null;
        }


        if (downloadServiceConnection != null ) {
            unbindService(downloadServiceConnection);
        }

        if(connectCall!=null){
            connectCall.cancel();
        }
    }
}
