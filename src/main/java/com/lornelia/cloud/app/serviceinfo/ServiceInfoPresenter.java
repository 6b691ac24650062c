/*
 * Acts as the presenter for a service detail screen: it loads the service's info, state and
 * banners, then drives the connect flow that ends in launching a game stream with a chosen meal.
 * The connect path runs checkConnect (authority check), then prepareIdc (an automatic network
 * test, or an IP query followed by a manual delay test), then an upload of the usable IDC list,
 * then connectApi.connect. The status code of that connect response picks a dialog for meals,
 * queueing, payment or continued use. All callbacks are built once in bind and reused, and the
 * view is held through a WeakReference. Every Retrofit Call goes into callList so unbind can
 * cancel it. The constructor must run first, then bind, before any other method, because the
 * dialogs and API objects are created in bind.
 */
package com.lornelia.cloud.app.serviceinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.lornelia.base.components.AppInfo;
import com.lornelia.base.db.SPController;
import com.lornelia.base.util.GsonHelper;
import com.lornelia.cloud.App;
import com.lornelia.cloud.R;
import com.lornelia.cloud.activity.TestServerListActivity;
import com.lornelia.cloud.activity.WebViewActivity;
import com.lornelia.cloud.api.callback.ConnectCallback;
import com.lornelia.cloud.api.callback.ErrorMessageCallback;
import com.lornelia.cloud.api.callback.IntResultCallback;
import com.lornelia.cloud.api.callback.GetIpCallback;
import com.lornelia.cloud.api.callback.MealCallback;
import com.lornelia.cloud.api.callback.MealResponseCallback;
import com.lornelia.cloud.api.callback.MealSelectCallback;
import com.lornelia.cloud.api.callback.MealUpdateCallback;
import com.lornelia.cloud.api.callback.PayConfirmCallback;
import com.lornelia.cloud.api.callback.QueueCallback;
import com.lornelia.cloud.api.callback.RepairServerCallback;
import com.lornelia.cloud.api.callback.ServiceInfoCallback;
import com.lornelia.cloud.api.callback.ServiceStateCallback;
import com.lornelia.cloud.api.callback.SimpleMessageCallback;
import com.lornelia.cloud.api.callback.SimpleResultCallback;
import com.lornelia.cloud.api.callback.SimpleStringCallback;
import com.lornelia.cloud.api.callback.TestDelayCallback;
import com.lornelia.cloud.api.callback.TipCallback;
import com.lornelia.cloud.api.callback.TripleStringCallback;
import com.lornelia.cloud.api.callback.UsableIdcCallback;
import com.lornelia.cloud.api.connect.ConnectApi;
import com.lornelia.cloud.api.service.ServiceApi;
import com.lornelia.cloud.app.quicklogin.QuickLoginActivity;
import com.lornelia.cloud.bean.BannerInfo;
import com.lornelia.cloud.bean.Connect;
import com.lornelia.cloud.bean.PayComfirm;
import com.lornelia.cloud.bean.ServiceInfo;
import com.lornelia.cloud.bean.ServiceInfoAd;
import com.lornelia.cloud.bean.ServiceState;
import com.lornelia.cloud.bean.SimpleResult;
import com.lornelia.cloud.bean.TestDelayServerData;
import com.lornelia.cloud.bean.TestServerInfo;
import com.lornelia.cloud.bean.TipBeanData;
import com.lornelia.cloud.bean.UsableIdc;
import com.lornelia.cloud.core.base.BaseAcitivity;
import com.lornelia.cloud.core.dialog.NoticeDialog;
import com.lornelia.cloud.core.dialog.QueueDialog;
import com.lornelia.cloud.core.mvp.BaseView;
import com.lornelia.cloud.data.io.connect.GetIpRes;
import com.lornelia.cloud.data.io.connect.RepairServerRes;
import com.lornelia.cloud.mode.ApiResponse;
import com.lornelia.cloud.mode.BannerLoader;
import com.lornelia.cloud.mode.LoginMode;
import com.lornelia.cloud.mode.callback.BannerCallback;
import com.lornelia.cloud.util.AppConstants;
import com.lornelia.cloud.util.PackageUtils;
import com.lornelia.cloud.util.AppCacheHelper;
import com.lornelia.cloud.util.ClickUtil;
import com.lornelia.cloud.util.NetTestManager;
import com.lornelia.cloud.util.ImageLoader;
import com.lornelia.cloud.util.AppInstallTipHelper;
import com.lornelia.cloud.util.ServerDelayTester;
import com.lornelia.cloud.util.SpUtil;
import com.lornelia.cloud.util.UserUtil;
import com.lornelia.cloud.wiget.dialog.HintDialog;
import com.lornelia.cloud.wiget.dialog.JoinMembershipDialog;
import com.lornelia.cloud.wiget.dialog.LoadingDialog;
import com.lornelia.cloud.wiget.dialog.MessageDialog;
import com.lornelia.cloud.wiget.dialog.PromptDialog;
import com.lornelia.cloud.wiget.dialog.SecondPromptDialog;
import com.lornelia.cloud.wiget.dialog.ServiceSelectDialog;
import com.lornelia.cloud.wiget.dialog.NetDelayDialog;
import com.lornelia.dlbaselib.util.SignUtil;
import com.lornelia.gamestream.core.utils.GSLog;
import com.lornelia.gamestream.core.utils.OnNoDoubleClickListener;
import com.kf5.sdk.im.ui.KF5ChatActivity;
import com.fennevia.activity.ActivityStack;
import com.fennevia.util.Logger;
import com.fennevia.util.NetUtil;
import com.fennevia.util.ReflectUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;

/**
 * Also acts as the ServiceSelectDialog listener, so the multi-meal chooser opened by showMeals
 * reports the picked meal back through onMealSelected. Shared fields such as serviceId,
 * serviceType, gameMark and queueAssist are read by many request methods, so setting them out of
 * order changes what later requests send.
 */
public class ServiceInfoPresenter implements ServiceInfoContract.Presenter, ServiceSelectDialog.ServiceSelectClickListener {
    private static final String PRODUCT99_CODE = "PRODUCT99";
    private static final String PRODUCT100_CODE = "PRODUCT100";
    private static final String TIP_TYPE_ONE = "1";
    private static final String TIP_TYPE_TWO = "2";
    private static final String TIP_TYPE_THREE = "3";
    private static final int VALUE_ONE = 1;
    /**
     * These callback fields stay null until bind calls initCallbacks. Each is passed to every
     * request of its kind, so one instance can serve overlapping requests and must not keep
     * per-request state.
     */
    private UsableIdcCallback usableIdcCallback;
    private ErrorMessageCallback setIdcCallback;
    private GetIpCallback ipCallback;
    private TestDelayCallback delayCallback;
    private SimpleResultCallback resultCallback;
    private ConnectCallback connectCallback;
    private QueueCallback queueCallback;
    private SimpleMessageCallback cancelQueueCallback;
    private MealSelectCallback mealCallback;
    private MealUpdateCallback mealUpdateCallback;
    private ErrorMessageCallback testIdcCallback;
    private PayConfirmCallback payCallback;
    private MealResponseCallback mealResponseCallback;
    private MealCallback mealSelectCallback;
    private TripleStringCallback releaseCallback;
    private IntResultCallback releaseComputerCallback;
    private IntResultCallback operationQueryCallback;
    private IntResultCallback operationConfirmCallback;
    private IntResultCallback refuseUseCallback;
    private TipCallback tipBeanCallback;
    /**
     * A single loading dialog shared by almost every request; callers check isShowing before show
     * so that chained requests do not stack it, and dismissLoading is the one place that hides it.
     */
    private LoadingDialog loadingDialog;
    /**
     * Created lazily and non-cancelable in testIdcList; the testIdcCallback dismisses it once
     * setIdc answers.
     */
    private LoadingDialog testingDialog;
    /**
     * One shared dialog that showCancelQueueDialog, showTestServerDialog, showContinueDialog,
     * showConfirmUseDialog and showQueueConfirmDialog reconfigure before showing. Each of them
     * overwrites the content, listener and usually the tag. Settings that a method does not
     * overwrite, such as cancelable or countdown, keep whatever value an earlier use gave them.
     */
    private HintDialog hintDialog;
    /**
     * Progress dialog for testServerDelay; built once, and its cancel listener stops every task of
     * the shared speedTester.
     */
    private NetDelayDialog testProgressDialog;
    private JoinMembershipDialog joinMembershipDialog;
    /**
     * Meal chooser built on first need in showMeals; its title comes from the view only at
     * creation, and later calls only replace the meal list.
     */
    private ServiceSelectDialog mealChooseDialog;
    private QueueDialog queueDialog;
    /**
     * Created only in selectIdc, so the testIdcCallback failure path shows nothing if selectIdc
     * never ran.
     */
    private MessageDialog testFailDialog;
    /**
     * Set only by loadServiceInfo when the network is available; connect, authority check, state
     * query and the IDC upload all send this value.
     */
    private String serviceId;
    /**
     * Copied from each service info response; connectService treats 1 as needing the RDP package
     * check and 2 as needing a VIP or re-login step.
     */
    private int serviceType;
    /**
     * Kept from the last repairService call so that the later fix-failed and ask-if-fixed dialogs
     * can offer a reset of that same server.
     */
    private String fixCid;
    private String fixCType;
    private String gameMark;
    /**
     * Applied to the confirm-use dialog only when non-zero, and set back to zero on any click of
     * that dialog.
     */
    private int countdownSeconds;
    /**
     * Shared by testServerDelay and testIdcList; each run installs its own listener, so a run
     * started later replaces where results go.
     */
    private ServerDelayTester speedTester;
    private ServiceApi serviceApi;
    private ConnectApi connectApi;
    private BannerCallback suspendCallback;
    private ServiceInfoCallback serviceInfoCallback;
    private ServiceStateCallback stateCallback;
    private SimpleStringCallback resetCallback;
    /**
     * Counts failed automatic tests that returned no usable IDC; once it reaches 1, autoSelectIdc
     * submits even an empty list instead of asking for another retest.
     */
    private int retestNetCount = 0;
    /**
     * Counts retests offered by the status-106 dialog. The first two confirms retest; from the
     * third time on, the button opens the chat screen instead (0 → retest, 1 → retest, 2 →
     * contact).
     */
    private int contactCount = 0;
    /**
     * Set to true right after a repair request is sent; askIfFixed clears it only when it actually
     * shows its question.
     */
    private boolean fixPending = false;
    /**
     * Passed to connect and joinQueue, and checked by the meal confirm dialog to decide whether
     * cancelling reconnects.
     */
    private boolean queueAssist = false;
    /**
     * Every issued Call is appended here so that unbind can cancel it; entries are never removed.
     */
    private List<Call> callList = new ArrayList<>();
    /**
     * Weak so the presenter does not keep a closed screen alive; every use after bind must check
     * isViewAttached, because get() can return null.
     */
    private WeakReference<ServiceInfoContract.View2> viewRef;

    /**
     * Registers itself on the view right away; the view must then call bind before triggering any
     * request, since the dialogs and APIs are still null.
     */
    public ServiceInfoPresenter(ServiceInfoContract.View2 view) {
        viewRef = new WeakReference<>(view);
        view.setPresenter(this);
    }

    /**
     * May return null once the view has been collected.
     */
    @Override
    public BaseView getView() {
        return viewRef.get();
    }

    /**
     * Builds both dialogs from the view's context, so it must run while the view is attached. The
     * ServiceApi and ConnectApi instances made here are used by every request method.
     */
    @Override
    public void bind() {
        loadingDialog = new LoadingDialog(viewRef.get().getContext());
        hintDialog = new HintDialog(viewRef.get().getContext());
        serviceApi = new ServiceApi();
        connectApi = new ConnectApi();
        initCallbacks();
    }

    /**
     * Every callback starts with isViewAttached because a response can arrive after the view was
     * collected; with no view the response is dropped silently, and the loading dialog is not
     * dismissed either.
     */
    private void initCallbacks() {
        serviceInfoCallback = new ServiceInfoCallback() {
            @Override
            public void onSuccess(ServiceInfo result) {
                // Stored before the attachment check, so serviceType stays current even when the
                // screen is gone.
                serviceType = result.getService_type();
                if (isViewAttached()) {
                    viewRef.get().hideLoading();
                    // Hides both the view's own loading indicator and the presenter's dialog,
                    // since loadServiceInfo shows the latter.
                    dismissLoading();
                    viewRef.get().showServiceInfo(result);
                }
            }

            @Override
            public void onResult(boolean showMsg, String msg) {
                if (isViewAttached()) {
                    viewRef.get().hideLoading();
                    dismissLoading();
                    if (showMsg) {
                        viewRef.get().showMessage(msg, 2, -1);
                    }
                }
            }
        };
        suspendCallback = new BannerCallback() {
            @Override
            public void onResult(Object result) {
            }

            @Override
            public void onSuccess(List list) {
                if (isViewAttached()) {
                    // The cached and the fresh list are compared by signing their Gson JSON, so
                    // equality depends on the serialized field values and order. When the two
                    // signatures match, the cached copy is shown.
                    List<BannerInfo.BannerInfoDetial> cachedList = AppCacheHelper.getBannerList("key_service_suspend");
                    if (cachedList != null) {
                        // only replace the cached banners when the content changed
                        if (!SignUtil.sign(GsonHelper.getGson().toJson(cachedList))
                                .equals(SignUtil.sign(GsonHelper.getGson().toJson(list)))) {
                            viewRef.get().showBanners(list);
                        } else {
                            viewRef.get().showBanners(AppCacheHelper.getBannerList("key_service_suspend"));
                        }
                    } else {
                        viewRef.get().showBanners(list);
                    }
                }
            }

            @Override
            public void onError(String msg) {
                if (isViewAttached()) {
                    // A failed banner request passes null to the view, which is the only case
                    // where showBanners receives null.
                    viewRef.get().showBanners(null);
                }
            }
        };
        stateCallback = new ServiceStateCallback() {
            @Override
            public void onSuccess(ServiceState result) {
                if (isViewAttached()) {
                    viewRef.get().showServiceState(result);
                }
            }

            // Failures of the state query are ignored; the view keeps its last state.
            @Override
            public void onResult(boolean showMsg, String msg) {
            }
        };
        // Used by resetServer; on failure the connect state shown by the view is updated as well
        // as toasting.
        resetCallback = new SimpleStringCallback() {
            @Override
            public void onFailure(String msg) {
                if (isViewAttached()) {
                    dismissLoading();
                    viewRef.get().setConnectState(false, true);
                    viewRef.get().showToast(msg);
                }
            }

            @Override
            public void onResult(boolean showMsg, String msg) {
                if (isViewAttached()) {
                    dismissLoading();
                    if (showMsg) {
                        viewRef.get().showToast(msg);
                    }
                }
            }
        };
        // Handles the upload of usable IDCs; the auto flag it receives is true for the
        // autoSelectIdc path and false for the manual selectGoodIdc path, and handleUsableIdc
        // branches on it.
        usableIdcCallback = new UsableIdcCallback() {
            @Override
            public void onResponse(ApiResponse<UsableIdc> response, boolean auto, String msg) {
                if (isViewAttached()) {
                    handleUsableIdc(response, auto);
                }
            }

            @Override
            public void onResult(boolean showMsg, String msg) {
                if (isViewAttached()) {
                    dismissLoading();
                    viewRef.get().showToast(msg);
                }
            }
        };
        // Used by setIdcAndConnect. Its onError path continues the flow with requestConnect(null,
        // "1"), while onResult only hides the loading dialog and toasts.
        setIdcCallback = new ErrorMessageCallback() {
            @Override
            public void onError(String msg) {
                if (isViewAttached()) {
                    requestConnect(null, "1");
                }
            }

            @Override
            public void onResult(boolean showMsg, String msg) {
                if (isViewAttached()) {
                    dismissLoading();
                    viewRef.get().showToast(msg);
                }
            }
        };
        // Answers queryIp from prepareIdc. When first_set_idc is true, a delay test over the
        // servers returned by getTestServers runs first; otherwise the connect request goes out
        // with no IDC.
        ipCallback = new GetIpCallback() {
            @Override
            public void onResult(boolean success, GetIpRes res, String msg) {
                if (isViewAttached()) {
                    if (success) {
                        if (res.getData().isFirst_set_idc()) {
                            getTestServers();
                        } else {
                            connectWithIdc(null);
                        }
                    } else {
                        dismissLoading();
                        viewRef.get().showToast(msg);
                    }
                }
            }
        };
        // Receives the server list from getTestServers and hands it to testServerDelay; the
        // loading dialog is hidden first because the progress dialog takes over.
        delayCallback = new TestDelayCallback() {
            @Override
            public void onResult(boolean success, TestDelayServerData data, String msg) {
                if (isViewAttached()) {
                    dismissLoading();
                    if (success) {
                        testServerDelay(data);
                    } else {
                        viewRef.get().showToast(msg);
                    }
                }
            }
        };
        // Answers checkServiceAuthority. Success moves on to prepareIdc with the loading dialog
        // still up. Statuses 102 and 103 open the no-permission dialog, 104 a modal message with a
        // single button, and anything else a toast.
        resultCallback = new SimpleResultCallback() {
            @Override
            public void onSuccess(SimpleResult result) {
                if (isViewAttached()) {
                    if (result.isSuccess()) {
                        prepareIdc();
                    } else {
                        dismissLoading();
                        if (result.getStatus() != 102 && result.getStatus() != 103) {
                            if (result.getStatus() == 104) {
                                MessageDialog.showWithButton(viewRef.get().getContext(), result.getMsg(),
                                        viewRef.get().getContext().getString(R.string.i_know));
                            } else {
                                viewRef.get().showToast(result.getMsg());
                            }
                        } else {
                            showNoPermissionDialog(result.getMsg(), result.getStatus());
                        }
                    }
                }
            }

            @Override
            public void onResult(boolean showMsg, String msg) {
                if (isViewAttached()) {
                    dismissLoading();
                    viewRef.get().showToast(msg);
                }
            }
        };
        // Hides the loading dialog before dispatching, so every branch of handleConnect starts
        // with no loading dialog showing.
        connectCallback = new ConnectCallback() {
            @Override
            public void onSuccess(Connect connect) {
                if (isViewAttached()) {
                    dismissLoading();
                    handleConnect(connect);
                }
            }

            @Override
            public void onFailure(String msg) {
                if (isViewAttached()) {
                    dismissLoading();
                    viewRef.get().showToast(msg);
                }
            }
        };
        // Answers joinQueue. Success caches the quit ad and shows the queue dialog with the
        // returned order. Status 103 offers to cancel, passing on the same cData. Anything else
        // toasts the server message.
        queueCallback = new QueueCallback() {
            @Override
            public void onResponse(ApiResponse<Connect.QueBean> response, String cData) {
                if (isViewAttached()) {
                    dismissLoading();
                    if (response.isSuccess()) {
                        cacheQuitAd();
                        showQueueDialog("" + response.getData().getOrder(),
                                response.getData().getQueue_assist() == 1);
                    } else if (response.getStatus() == 103) {
                        showCancelQueueDialog(cData);
                    } else {
                        viewRef.get().showToast(response.getMsg());
                    }
                }
            }

            @Override
            public void onResult(boolean showMsg, String msg) {
                if (isViewAttached()) {
                    dismissLoading();
                    if (showMsg) {
                        viewRef.get().showToast(msg);
                        hintDialog.show();
                    }
                }
            }
        };
        // After a cancel succeeds, onMessage joins the queue again with the same cData, so the
        // cancel flow is join → 103 → cancel dialog → cancel → join.
        cancelQueueCallback = new SimpleMessageCallback() {
            @Override
            public void onMessage(String cData) {
                if (isViewAttached()) {
                    joinQueue(cData);
                }
            }

            @Override
            public void onResult(boolean showMsg, String msg) {
                if (isViewAttached()) {
                    dismissLoading();
                    if (showMsg) {
                        viewRef.get().showToast(msg);
                    }
                }
            }
        };
        // Answers ensureConnect from the meal confirm dialog and launches the returned meal.
        mealCallback = new MealSelectCallback() {
            @Override
            public void onSuccess(Connect.Meal meal) {
                if (isViewAttached()) {
                    dismissLoading();
                    startWithMeal(viewRef.get().getContext(), meal);
                }
            }

            @Override
            public void onResult(boolean showMsg, String msg) {
                if (isViewAttached()) {
                    dismissLoading();
                    if (showMsg) {
                        viewRef.get().showToast(msg);
                    }
                }
            }
        };
        // Answers ensureConsume from continueUse; unlike the other meal callbacks, it caches the
        // quit ad before launching.
        mealUpdateCallback = new MealUpdateCallback() {
            @Override
            public void onSuccess(Connect.Meal meal) {
                if (isViewAttached()) {
                    dismissLoading();
                    cacheQuitAd();
                    startWithMeal(viewRef.get().getContext(), meal);
                }
            }

            @Override
            public void onResult(boolean showMsg, String msg) {
                if (isViewAttached()) {
                    dismissLoading();
                    if (showMsg) {
                        viewRef.get().showToast(msg);
                    }
                }
            }
        };
        // Answers setIdc from selectIdc after a manual delay test. The onError path closes the
        // testing dialog and connects with no IDC. The onResult path shows the test-failure
        // dialog, if selectIdc created one.
        testIdcCallback = new ErrorMessageCallback() {
            @Override
            public void onError(String msg) {
                if (isViewAttached()) {
                    if (testingDialog != null && testingDialog.isShowing()) {
                        testingDialog.dismiss();
                    }
                    connectWithIdc(null);
                }
            }

            @Override
            public void onResult(boolean showMsg, String msg) {
                if (isViewAttached()) {
                    if (testingDialog != null && testingDialog.isShowing()) {
                        testingDialog.dismiss();
                    }
                    if (testFailDialog != null) {
                        testFailDialog.setMessage(getStringRes(R.string.testNet_failed_tips));
                        testFailDialog.show();
                    }
                }
            }
        };
        // Answers confirmAnliang and leaves the branching to handlePayConfirm.
        payCallback = new PayConfirmCallback() {
            @Override
            public void onSuccess(PayComfirm comfirm) {
                if (isViewAttached()) {
                    dismissLoading();
                    handlePayConfirm(comfirm);
                }
            }

            @Override
            public void onResult(boolean showMsg, String msg) {
                if (isViewAttached()) {
                    dismissLoading();
                    viewRef.get().showToast(msg);
                }
            }
        };
        // Answers enterTimeLenMode. On success with data, it launches the meal. Status 101 with
        // data shows a charge dialog whose confirm button, when btn_msg is non-empty, uses that
        // text and the orange color. Confirm opens the charge page. Analytics events are chosen by
        // vip_status 1 or 0; other values log nothing.
        mealResponseCallback = new MealResponseCallback() {
            @Override
            public void onResponse(ApiResponse<Connect.Meal> response) {
                if (isViewAttached()) {
                    dismissLoading();
                    if (response.isSuccess() && response.getData() != null) {
                        startWithMeal(viewRef.get().getContext(), response.getData());
                    } else if (response.getStatus() == 101) {
                        if (response != null && response.getData() != null) {
                            HintDialog dialog = new HintDialog(viewRef.get().getContext());
                            dialog.setContent(response.getMsg());
                            if (!TextUtils.isEmpty(response.getData().getBtn_msg())) {
                                dialog.setButtonText(getStringRes(R.string.cancel), response.getData().getBtn_msg());
                                dialog.setConfirmTextColor(viewRef.get().getContext().getResources()
                                        .getColor(R.color.dl_dialog_orage_text_color));
                            }
                            dialog.setOnHintClickListener(new HintDialog.OnHintClickListener() {
                                @Override
                                public void onClick(int which) {
                                    if (which == HintDialog.WHICH_CONFIRM) {
                                        WebViewActivity.openPageChecked(viewRef.get().getContext(),
                                                getStringRes(R.string.charge), AppConstants.CHARGE_URL);
                                        if (response.getData().getVip_status() == 1) {
                                            MobclickAgent.onEvent(viewRef.get().getContext(), "HY_QD");
                                        } else if (response.getData().getVip_status() == 0) {
                                            MobclickAgent.onEvent(viewRef.get().getContext(), "FY_QD");
                                        }
                                    } else if (which == HintDialog.WHICH_CANCEL) {
                                        if (response.getData().getVip_status() == 1) {
                                            MobclickAgent.onEvent(viewRef.get().getContext(), "HY_QX");
                                        } else if (response.getData().getVip_status() == 0) {
                                            MobclickAgent.onEvent(viewRef.get().getContext(), "FY_QX");
                                        }
                                    }
                                }
                            });
                            dialog.show();
                        }
                    } else {
                        viewRef.get().showToast(response.getMsg());
                    }
                }
            }

            @Override
            public void onResult(boolean showMsg, String msg) {
                if (isViewAttached()) {
                    dismissLoading();
                    if (showMsg) {
                        viewRef.get().showToast(msg);
                    }
                }
            }
        };
        // Same branching as mealResponseCallback but for switchStatus. The fallback toast uses the
        // generic server error string instead of the server message, and onResult toasts even when
        // showMsg is false.
        mealSelectCallback = new MealCallback() {
            @Override
            public void onResponse(ApiResponse<Connect.Meal> response) {
                if (isViewAttached()) {
                    dismissLoading();
                    if (response.isSuccess() && response.getData() != null) {
                        startWithMeal(viewRef.get().getContext(), response.getData());
                    } else if (response.getStatus() == 101) {
                        if (response != null && response.getData() != null) {
                            HintDialog dialog = new HintDialog(viewRef.get().getContext());
                            dialog.setContent(response.getMsg());
                            if (!TextUtils.isEmpty(response.getData().getBtn_msg())) {
                                dialog.setButtonText(getStringRes(R.string.cancel), response.getData().getBtn_msg());
                                dialog.setConfirmTextColor(viewRef.get().getContext().getResources()
                                        .getColor(R.color.dl_dialog_orage_text_color));
                            }
                            dialog.setOnHintClickListener(new HintDialog.OnHintClickListener() {
                                @Override
                                public void onClick(int which) {
                                    if (which == HintDialog.WHICH_CONFIRM) {
                                        WebViewActivity.openPageChecked(viewRef.get().getContext(),
                                                getStringRes(R.string.charge), AppConstants.CHARGE_URL);
                                        if (response.getData().getVip_status() == 1) {
                                            MobclickAgent.onEvent(viewRef.get().getContext(), "HY_QD");
                                        } else if (response.getData().getVip_status() == 0) {
                                            MobclickAgent.onEvent(viewRef.get().getContext(), "FY_QD");
                                        }
                                    } else if (which == HintDialog.WHICH_CANCEL) {
                                        if (response.getData().getVip_status() == 1) {
                                            MobclickAgent.onEvent(viewRef.get().getContext(), "HY_QX");
                                        } else if (response.getData().getVip_status() == 0) {
                                            MobclickAgent.onEvent(viewRef.get().getContext(), "FY_QX");
                                        }
                                    }
                                }
                            });
                            dialog.show();
                        }
                    } else {
                        viewRef.get().showToast(getStringRes(R.string.server_err));
                    }
                }
            }

            @Override
            public void onResult(boolean showMsg, String msg) {
                if (isViewAttached()) {
                    dismissLoading();
                    viewRef.get().showToast(msg);
                }
            }
        };
        // The two strings handed to onSuccess are passed back unchanged to releaseServer when the
        // user confirms the release dialog.
        releaseCallback = new TripleStringCallback() {
            @Override
            public void onSuccess(String first, String second, String msg) {
                if (isViewAttached()) {
                    dismissLoading();
                    showReleaseDialog(first, second, msg);
                }
            }

            @Override
            public void onResult(boolean showMsg, String msg) {
                if (isViewAttached()) {
                    dismissLoading();
                    viewRef.get().showToast(msg);
                }
            }
        };
        // Shows the first message if one was sent, otherwise an empty toast; visitors are then
        // offered registration.
        releaseComputerCallback = new IntResultCallback() {
            @Override
            public void onMessages(int code, String... results) {
                if (isViewAttached()) {
                    dismissLoading();
                    viewRef.get().showToast(results.length > 0 ? results[0] : "");
                    viewRef.get().setConnectState(true, false);
                    if (UserUtil.getUserType().equals("visitor")) {
                        viewRef.get().showRegisterHintDialog();
                    }
                }
            }

            @Override
            public void onResult(int code, boolean showMsg, String msg) {
                if (isViewAttached()) {
                    dismissLoading();
                    if (showMsg) {
                        viewRef.get().showToast(msg);
                    }
                }
            }
        };
        // results[0] is the dialog text and results[1] the cData sent by confirmOperation, so this
        // path expects the server to return at least two strings.
        operationQueryCallback = new IntResultCallback() {
            @Override
            public void onMessages(int code, String... results) {
                if (isViewAttached()) {
                    dismissLoading();
                    HintDialog dialog = new HintDialog(viewRef.get().getContext());
                    dialog.setContent(results[0]);
                    dialog.setOnHintClickListener(new HintDialog.OnHintClickListener() {
                        @Override
                        public void onClick(int which) {
                            if (which == HintDialog.WHICH_CONFIRM) {
                                confirmOperation(results[1]);
                            }
                        }
                    });
                    dialog.show();
                }
            }

            @Override
            public void onResult(int code, boolean showMsg, String msg) {
                if (isViewAttached()) {
                    dismissLoading();
                    viewRef.get().showToast(msg);
                }
            }
        };
        operationConfirmCallback = new IntResultCallback() {
            @Override
            public void onMessages(int code, String... results) {
                if (isViewAttached()) {
                    dismissLoading();
                    viewRef.get().showToast(results[0]);
                }
            }

            @Override
            public void onResult(int code, boolean showMsg, String msg) {
                if (isViewAttached()) {
                    dismissLoading();
                    viewRef.get().showToast(msg);
                }
            }
        };
        // Refusing only needs the loading dialog hidden; nothing is shown to the user whatever the
        // outcome.
        refuseUseCallback = new IntResultCallback() {
            @Override
            public void onMessages(int code, String... results) {
                if (isViewAttached()) {
                    dismissLoading();
                }
            }

            @Override
            public void onResult(int code, boolean showMsg, String msg) {
                if (isViewAttached()) {
                    dismissLoading();
                }
            }
        };
        // The type passed to requestTip comes back here and decides which analytics events the tip
        // dialog logs; responses without data are dropped.
        tipBeanCallback = new TipCallback() {
            @Override
            public void onResponse(ApiResponse<TipBeanData> response, String type) {
                if (isViewAttached() && response != null && response.getData() != null) {
                    showTipDialog(response, type);
                }
            }

            @Override
            public void onResult(boolean showMsg, String msg) {
            }
        };
    }

    /**
     * Shows the follow-up offer requested after the user declined an earlier prompt. Welfare opens
     * the page only when data and url are present. Events depend on vip_status and the tip type:
     * vip 1 logs for types "1" and "2" only, vip 0 for "1", "2" and "3". The onCancel handler
     * reads getData without a null check, which the callback guard covers.
     */
    private void showTipDialog(ApiResponse<TipBeanData> response, String type) {
        SecondPromptDialog promptDialog = new SecondPromptDialog(viewRef.get().getContext());
        promptDialog.setTips(response.getMsg());
        promptDialog.setListener(new SecondPromptDialog.OnSecondPromptListener() {
            @Override
            public void onGetWelfare() {
                if (response.getData() != null && response.getData().getUrl() != null) {
                    WebViewActivity.openPageChecked(viewRef.get().getContext(),
                            response.getData().getTitle(), response.getData().getUrl());
                    if (response.getData().getVip_status() == 1) {
                        if ("1".equals(type)) {
                            MobclickAgent.onEvent(viewRef.get().getContext(), "HT2_QD");
                        } else if ("2".equals(type)) {
                            MobclickAgent.onEvent(viewRef.get().getContext(), "HY2_QD");
                        }
                    } else if (response.getData().getVip_status() == 0) {
                        if ("1".equals(type)) {
                            MobclickAgent.onEvent(viewRef.get().getContext(), "FT2_QD");
                        } else if ("2".equals(type)) {
                            MobclickAgent.onEvent(viewRef.get().getContext(), "FY2_QD");
                        } else if ("3".equals(type)) {
                            MobclickAgent.onEvent(viewRef.get().getContext(), "FK2_QD");
                        }
                    }
                }
            }

            @Override
            public void onCancel() {
                if (response.getData().getVip_status() == 0) {
                    if ("1".equals(type)) {
                        MobclickAgent.onEvent(viewRef.get().getContext(), "FT2_QX");
                    } else if ("2".equals(type)) {
                        MobclickAgent.onEvent(viewRef.get().getContext(), "FY2_QX");
                    } else if ("3".equals(type)) {
                        MobclickAgent.onEvent(viewRef.get().getContext(), "FK2_QX");
                    }
                } else if (response.getData().getVip_status() == 1) {
                    if ("1".equals(type)) {
                        MobclickAgent.onEvent(viewRef.get().getContext(), "HT2_GB");
                    } else if ("2".equals(type)) {
                        MobclickAgent.onEvent(viewRef.get().getContext(), "HY2_QX");
                    }
                }
            }
        });
        promptDialog.show();
    }

    /**
     * Confirming passes first and second to releaseComputer; cancel only closes.
     */
    private void showReleaseDialog(String first, String second, String msg) {
        HintDialog dialog = new HintDialog(viewRef.get().getContext());
        dialog.setContent(msg);
        dialog.setButtonText(getStringRes(R.string.cancel), getStringRes(R.string.release_computer));
        dialog.setOnHintClickListener(new HintDialog.OnHintClickListener() {
            @Override
            public void onClick(int which) {
                if (which == HintDialog.WHICH_CONFIRM) {
                    releaseComputer(first, second);
                }
            }
        });
        dialog.show();
    }

    /**
     * Shows loading here; releaseComputerCallback hides it and marks the connect state.
     */
    private void releaseComputer(String first, String second) {
        loadingDialog.show();
        Call call = connectApi.releaseServer(first, second, releaseComputerCallback);
        this.callList.add(call);
    }

    /**
     * Reconfigures the shared hintDialog; only confirm cancels the queue, and the cancel callback
     * then rejoins.
     */
    private void showCancelQueueDialog(String cData) {
        hintDialog.setContent(getStringRes(R.string.hint_cancelQue));
        hintDialog.setButtonText(getStringRes(R.string.nocancel_for_wait), getStringRes(R.string.cancel_que));
        hintDialog.setOnHintClickListener(new HintDialog.OnHintClickListener() {
            @Override
            public void onClick(int which) {
                if (which == HintDialog.WHICH_CONFIRM) {
                    cancelQueue(cData);
                }
            }
        });
        hintDialog.show();
    }

    private void cancelQueue(String cData) {
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        Call call = connectApi.cancelQueue(cData, cancelQueueCallback);
        this.callList.add(call);
    }

    /**
     * The status argument is not used. Confirm opens the authority page; cancel asks for tip type
     * "3", which later appears as a SecondPromptDialog.
     */
    private void showNoPermissionDialog(String msg, int status) {
        PromptDialog promptDialog = new PromptDialog(viewRef.get().getContext());
        promptDialog.setContent(msg);
        promptDialog.setOnPromptClickListener(new PromptDialog.OnPromptClickListener() {
            @Override
            public void onConfirm() {
                WebViewActivity.openPageChecked(viewRef.get().getContext(),
                        viewRef.get().getContext().getString(R.string.get_authority), AppConstants.AUTHORITY_URL);
                MobclickAgent.onEvent(viewRef.get().getContext(), "FK_QD");
            }

            @Override
            public void onCancel() {
                requestTip("3");
                MobclickAgent.onEvent(viewRef.get().getContext(), "FK_QX");
            }
        });
        promptDialog.show();
    }

    /**
     * Measures delay to every server in the response, updating the progress dialog as results
     * arrive, and calls selectGoodIdc once all have reported. An empty or missing list only toasts
     * an error.
     */
    private void testServerDelay(TestDelayServerData serverData) {
        if (serverData != null && serverData.getData() != null && serverData.getData().size() != 0) {
            int serverCount = serverData.getData().size();
            if (speedTester == null) {
                speedTester = new ServerDelayTester();
            }
            if (testProgressDialog == null) {
                testProgressDialog = new NetDelayDialog(viewRef.get().getContext());
                testProgressDialog.setListener(new NetDelayDialog.OnNetDelayCancelListener() {
                    @Override
                    public void onCancelClicked() {
                        speedTester.cancelAll();
                    }
                });
            }
            // Stops any earlier run before resetting the server list, so stale tasks cannot report
            // into this run's results.
            speedTester.cancelAll();
            List results = new ArrayList<>(serverData.getData().size());
            speedTester.resetServers(serverData.getData());
            speedTester.setListener(new ServerDelayTester.ServerTestListener() {
                // Per-run counter; a fresh listener is created for every call, so counts never
                // carry over between runs.
                int testedCount = 0;

                @Override
                public void onServerTested(TestServerInfo info) {
                    if (info != null) {
                        results.add(info);
                        testedCount++;
                        // Uses integer division: with 3 servers each step is 100/3 = 33, so the
                        // bar ends at 99. That is why completion also checks testedCount ==
                        // serverCount. With 4 servers, the steps are 25, 50, 75 and 100.
                        int progress = 100 / serverCount * testedCount;
                        testProgressDialog.setProgress(progress);
                        if (progress == 100 || testedCount == serverCount) {
                            testProgressDialog.dismiss();
                            selectGoodIdc(results, serverData.getExtra());
                            TestDelayServerData data = AppCacheHelper.getTestDelayData();
                            if (data != null) {
                                AppCacheHelper.saveTestDelayData(data);
                            }
                        }
                    }
                }
            });
            speedTester.dispatchTasks();
            testProgressDialog.show();
        } else {
            viewRef.get().showToast(viewRef.get().getContext().getString(R.string.server_err));
        }
    }

    /**
     * Caches the raw results, then filters them against delay and fluctuation thresholds, grades
     * each server, sorts the list and keeps the best maxIdc entries. The kept list is then
     * uploaded with auto=false. The thresholds come from the response when both params are
     * present, and those are cached; otherwise the cached thresholds are used.
     */
    private void selectGoodIdc(List<TestServerInfo> list, TestDelayServerData.Extra extra) {
        TestDelayServerData data = new TestDelayServerData();
        data.setData(list);
        AppCacheHelper.saveTestDelayData(data);
        if (extra != null && extra.getDelay_param() != null && extra.getNetWork_param() != null) {
            AppCacheHelper.saveDelayThreshold(extra);
        } else {
            extra = AppCacheHelper.getDelayThreshold();
        }
        List usableIdcs = new ArrayList<>();
        if (extra != null && extra.getDelay_param() != null && extra.getNetWork_param() != null) {
            int delayInferior = extra.getDelay_param().getInferior();
            int netInferior = extra.getNetWork_param().getInferior();
            // A zero upper bound cannot grade anything, so the user is asked to retest and nothing
            // is cached as usable or uploaded.
            if (delayInferior == 0 || netInferior == 0) {
                Logger.debug("testNetManager", "delayInferior == 0");
                showRetestDialog(viewRef.get().getContext().getString(R.string.netQuestion_needTestNet));
                return;
            }
            for (TestServerInfo info : list) {
                // Servers with an empty delay are skipped; a non-numeric delay would make parseInt
                // throw.
                if (!TextUtils.isEmpty(info.getDelay())) {
                    int delay = Integer.parseInt(info.getDelay());
                    // Example with delay inferior 80, excellent 30, medium 50 and network inferior
                    // 10. A server at 45 ms with fluctuation 5 is kept at level 2. One at 90 ms is
                    // dropped, and one at 20 ms with fluctuation 12 is dropped for fluctuation.
                    if (delay <= delayInferior && !(info.getNetFluctuate() > netInferior)) {
                        // 1 excellent, 2 medium, 3 usable
                        int level = 3;
                        if (delay <= extra.getDelay_param().getExcellent()) {
                            level = 1;
                        } else if (delay <= extra.getDelay_param().getMedium()) {
                            level = 2;
                        }
                        usableIdcs.add(new UsableIdc(info.getId(), delay, (int) info.getNetFluctuate(), level));
                    }
                }
            }
        }
        if (usableIdcs.size() > 1) {
            // Sorted by UsableIdc's natural ordering; only that order decides which entries
            // survive the cut below.
            Collections.sort(usableIdcs);
        }
        int maxIdc;
        // When no thresholds exist at all, at most 5 are kept. When a response supplied extra
        // without both params, its max_idc still applies to an empty list.
        if (extra == null) {
            maxIdc = 5;
        } else {
            maxIdc = extra.getMax_idc();
        }
        if (usableIdcs.size() <= maxIdc) {
            AppCacheHelper.saveUsableIdc(usableIdcs);
        } else {
            AppCacheHelper.saveUsableIdc(usableIdcs.subList(0, maxIdc));
        }
        // Uploads what AppCacheHelper returns after the save, not the local list, so the cache is
        // the source of the submitted data.
        submitUsableIdc(AppCacheHelper.getUsableIdc(), false);
        Logger.debug("testNetManager", "selectGoodIdc succ:" + usableIdcs.size());
    }

    /**
     * Confirm restarts the manual path by fetching the test server list again; cancel just closes.
     */
    private void showRetestDialog(String msg) {
        HintDialog dialog = new HintDialog(viewRef.get().getContext());
        dialog.setContent(msg);
        dialog.setButtonText(viewRef.get().getContext().getString(R.string.cancel),
                viewRef.get().getContext().getString(R.string.retest_netDelay));
        dialog.setOnHintClickListener(new HintDialog.OnHintClickListener() {
            @Override
            public void onClick(int which) {
                if (which == HintDialog.WHICH_CONFIRM) {
                    getTestServers();
                }
            }
        });
        dialog.show();
    }

    /**
     * Missing phone or token are sent as empty strings rather than null.
     */
    private void getTestServers() {
        String phone = (String) SpUtil.get(viewRef.get().getContext(), "UserPhoneNum", "");
        String token = !TextUtils.isEmpty(App.getUserToken()) ? App.getUserToken() : "";
        Call call = connectApi.queryIdcList(phone, token, delayCallback);
        this.callList.add(call);
    }

    /**
     * Branches on the upload response status. 100 clears the IP-changed flag and connects, right
     * away when auto, otherwise after a non-cancelable notice. 102 lets the user either request a
     * connect with type "2" or switch to the returned IDC. 103 toasts, and 105 marks IDCs
     * unavailable and shows a notice. 106 offers a retest or contact, 107 connects after
     * acknowledgment, and any other status toasts an error. A null response does nothing.
     */
    private void handleUsableIdc(ApiResponse<UsableIdc> response, boolean auto) {
        if (response != null) {
            if (response.getStatus() == 100) {
                NetTestManager.getInstance().setIpChanged(false);
                if (auto) {
                    connectWithIdc(null);
                } else {
                    dismissLoading();
                    // The view's context is cast to Activity here and for status 105, so the view
                    // must be backed by an Activity.
                    NoticeDialog noticeDialog = new NoticeDialog((Activity) viewRef.get().getContext());
                    noticeDialog.setNoticeTitle(response.getData().getTitle());
                    noticeDialog.setCancelable(false);
                    noticeDialog.setOnConfirmListener(new OnNoDoubleClickListener() {
                        @Override
                        protected void onNoDoubleClick(View view) {
                            noticeDialog.dismiss();
                            connectWithIdc(null);
                        }
                    });
                    noticeDialog.show();
                }
            } else if (response.getStatus() == 102) {
                dismissLoading();
                if (response.getData() == null) {
                    viewRef.get().showToast(viewRef.get().getContext().getString(R.string.server_err));
                } else {
                    NetTestManager.getInstance().setIpChanged(false);
                    HintDialog dialog = new HintDialog(viewRef.get().getContext());
                    dialog.setContent(response.getMsg());
                    dialog.setOnHintClickListener(new HintDialog.OnHintClickListener() {
                        @Override
                        public void onClick(int which) {
                            if (which == HintDialog.WHICH_CONFIRM) {
                                requestConnect(null, "2");
                            } else if (which == HintDialog.WHICH_CANCEL) {
                                // Cancel is not a dead end: it switches to the IDC the server
                                // proposed, and setIdcCallback then connects with type "1".
                                setIdcAndConnect(response.getData().getId());
                            }
                        }
                    });
                    dialog.show();
                }
            } else if (response.getStatus() == 103) {
                dismissLoading();
                viewRef.get().showToast(response.getMsg());
            } else if (response.getStatus() == 105) {
                dismissLoading();
                UserUtil.setIdcAvailable(false);
                NoticeDialog noticeDialog = new NoticeDialog((Activity) viewRef.get().getContext());
                // This notice has no confirm listener, so the flow stops at it.
                noticeDialog.show();
                noticeDialog.setNoticeTitle(response.getData().getTitle());
            } else if (response.getStatus() == 106) {
                dismissLoading();
                HintDialog dialog = new HintDialog(viewRef.get().getContext());
                dialog.setContent(response.getMsg());
                String retestText = viewRef.get().getContext().getString(R.string.retest_netDelay);
                // contactCount is read when the dialog is built, so the button label and the click
                // branch agree for that dialog.
                String confirmText = contactCount > 1
                        ? viewRef.get().getContext().getString(R.string.contact_us) : retestText;
                dialog.setButtonText(viewRef.get().getContext().getString(R.string.cancel), confirmText);
                dialog.setOnHintClickListener(new HintDialog.OnHintClickListener() {
                    @Override
                    public void onClick(int which) {
                        if (which == HintDialog.WHICH_CONFIRM) {
                            if (contactCount > 1) {
                                viewRef.get().getContext().startActivity(
                                        new Intent(viewRef.get().getContext(), KF5ChatActivity.class));
                            } else {
                                contactCount++;
                                toReTestNetUI();
                            }
                        }
                    }
                });
                dialog.show();
            } else if (response.getStatus() == 107) {
                dismissLoading();
                HintDialog dialog = new HintDialog(viewRef.get().getContext());
                dialog.setContent(response.getMsg());
                dialog.setButtonText(viewRef.get().getContext().getString(R.string.cancel),
                        viewRef.get().getContext().getString(R.string.i_know));
                dialog.setOnHintClickListener(new HintDialog.OnHintClickListener() {
                    @Override
                    public void onClick(int which) {
                        if (which == HintDialog.WHICH_CONFIRM) {
                            connectWithIdc(null);
                        }
                    }
                });
                dialog.show();
            } else {
                dismissLoading();
                viewRef.get().showToast(getStringRes(R.string.server_err));
            }
        }
    }

    /**
     * Dispatches on the connect status code to the matching dialog or action. A response whose
     * data is null, or a status not listed, does nothing more, because the loading dialog was
     * already hidden by connectCallback. Status 108 returns an IDC list that feeds handleIdcData.
     */
    private void handleConnect(Connect connect) {
        if (connect.getData() != null) {
            switch (connect.getStatus()) {
                case 100:
                    showMeals(connect.getData());
                    break;
                // Status 102 sends the user to quick login instead of continuing.
                case 102:
                    QuickLoginActivity.start(viewRef.get().getContext(), 1);
                    break;
                case 103:
                    // The queue dialog needs both que_data and user_data; when either is missing,
                    // nothing is shown.
                    if (connect.getData().getQue_data() != null && connect.getData().getUser_data() != null) {
                        int order = connect.getData().getQue_data().getOrder();
                        int queueAssist = connect.getData().getUser_data().getQueue_assist();
                        showQueueDialog("" + order, queueAssist == 1);
                    }
                    break;
                case 104:
                    viewRef.get().showToast(connect.getMsg());
                    break;
                case 105:
                    showQueueConfirmDialog(connect.getData().getC_data(), connect.getMsg());
                    break;
                case 106:
                    showConfirmUseDialog(connect.getData().getC_data(), connect.getMsg());
                    break;
                case 107:
                    showContinueDialog(connect.getData().getC_data(), connect.getMsg());
                    break;
                case 108:
                    handleIdcData(connect.getData().getIdc_data(), connect.getMsg());
                    break;
                case 109:
                    showChargeTip(connect.getMsg(), connect.getData());
                    break;
                case 110:
                    showPayConfirmDialog(connect.getData().getC_data(), connect.getMsg());
                    break;
                case 111:
                    showExitAppDialog(connect.getMsg());
                    break;
                case 112:
                    showNoAuthorityDialog(connect.getMsg());
                    break;
                case 113:
                    showMealTipDialog(connect.getMsg(), connect.getData().getC_data());
                    break;
                case 114:
                    showMealConfirmDialog(connect.getMsg(), connect.getData().getC_data());
                    break;
                case 115:
                    showTestServerDialog(connect.getData().getC_data(), connect.getMsg());
                    break;
                case 116:
                    onVisitorConnect();
                    break;
                default:
                    break;
            }
        }
    }

    private void onVisitorConnect() {
        viewRef.get().showRegisterHintDialog();
    }

    /**
     * Members go to the test server list screen; every other user type goes to quick login. The
     * tag is set but never read back.
     */
    private void showTestServerDialog(String cData, String msg) {
        hintDialog.setButtonText(getStringRes(R.string.cancel), getStringRes(R.string.ok));
        hintDialog.setContent(msg);
        hintDialog.setTag(cData);
        hintDialog.setOnHintClickListener(new HintDialog.OnHintClickListener() {
            @Override
            public void onClick(int which) {
                if (which != HintDialog.WHICH_CANCEL && which == HintDialog.WHICH_CONFIRM) {
                    if (UserUtil.getUserType().equals("member")) {
                        viewRef.get().getContext().startActivity(
                                new Intent(viewRef.get().getContext(), TestServerListActivity.class));
                    } else {
                        QuickLoginActivity.start(viewRef.get().getContext(), 1);
                    }
                }
            }
        });
        hintDialog.show();
    }

    /**
     * Confirm requests ensureConnect. Any other outcome, cancel or countdown end alike, either
     * only closes the dialog when queueAssist is on, or reconnects passing the string "false" as
     * the IDC.
     */
    private void showMealConfirmDialog(String msg, String cData) {
        HintDialog dialog = new HintDialog(viewRef.get().getContext());
        dialog.setContent(msg);
        dialog.setCountdownEnabled(true);
        dialog.setOnHintClickListener(new HintDialog.OnHintClickListener() {
            @Override
            public void onClick(int which) {
                if (which == HintDialog.WHICH_CONFIRM) {
                    requestMealConfirm(cData);
                } else if (queueAssist) {
                    dialog.dismiss();
                } else {
                    connectWithIdc("false");
                }
            }
        });
        dialog.show();
    }

    /**
     * gameMark must be set before this call because it is sent along with cData.
     */
    private void requestMealConfirm(String cData) {
        loadingDialog.show();
        Call call = connectApi.ensureConnect(cData, gameMark, mealCallback);
        this.callList.add(call);
    }

    /**
     * Confirm starts the time-length mode and closes the dialog. Cancel refuses use with the cData
     * kept in the tag. A countdown timeout only shows the timeout message and does not refuse.
     */
    private void showMealTipDialog(String msg, String cData) {
        HintDialog dialog = new HintDialog(viewRef.get().getContext());
        dialog.setContent(msg);
        dialog.setCountdownEnabled(true);
        dialog.setTag(cData);
        dialog.setOnHintClickListener(new HintDialog.OnHintClickListener() {
            @Override
            public void onClick(int which) {
                if (which == HintDialog.WHICH_CONFIRM) {
                    requestMealTip(cData);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } else if (which == HintDialog.WHICH_CANCEL) {
                    refuseUse((String) dialog.getTag());
                } else if (which == HintDialog.WHICH_TIMEOUT) {
                    showTimeoutTip();
                }
            }
        });
        dialog.show();
    }

    private void requestMealTip(String cData) {
        loadingDialog.show();
        Call call = connectApi.enterTimeLenMode(cData, gameMark, mealResponseCallback);
        this.callList.add(call);
    }

    /**
     * Same handling as showNoPermissionDialog: confirm opens the authority page, cancel asks for
     * tip type "3".
     */
    private void showNoAuthorityDialog(String msg) {
        PromptDialog promptDialog = new PromptDialog(viewRef.get().getContext());
        promptDialog.setContent(msg);
        promptDialog.setOnPromptClickListener(new PromptDialog.OnPromptClickListener() {
            @Override
            public void onConfirm() {
                WebViewActivity.openPageChecked(viewRef.get().getContext(),
                        getStringRes(R.string.get_authority), AppConstants.AUTHORITY_URL);
                MobclickAgent.onEvent(viewRef.get().getContext(), "FK_QD");
            }

            @Override
            public void onCancel() {
                requestTip("3");
                MobclickAgent.onEvent(viewRef.get().getContext(), "FK_QX");
            }
        });
        promptDialog.show();
    }

    /**
     * Confirming finishes every Activity in ActivityStack, closing the whole app UI.
     */
    private void showExitAppDialog(String msg) {
        HintDialog dialog = new HintDialog(viewRef.get().getContext());
        dialog.setContent(msg);
        dialog.setOnHintClickListener(new HintDialog.OnHintClickListener() {
            @Override
            public void onClick(int which) {
                if (which == HintDialog.WHICH_CONFIRM) {
                    for (Activity activity : ActivityStack.getInstance().getActivities()) {
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Only confirm continues to confirmPay; cancel leaves the flow where it is.
     */
    private void showPayConfirmDialog(String cData, String msg) {
        HintDialog dialog = new HintDialog(viewRef.get().getContext());
        dialog.setContent(msg);
        dialog.setOnHintClickListener(new HintDialog.OnHintClickListener() {
            @Override
            public void onClick(int which) {
                if (which == HintDialog.WHICH_CONFIRM) {
                    confirmPay(cData);
                }
            }
        });
        dialog.show();
    }

    private void confirmPay(String cData) {
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        Call call = connectApi.confirmAnliang(cData, payCallback);
        this.callList.add(call);
    }

    /**
     * Status 103 asks whether to queue, using cque_data. Status 104 stamps the current gameMark on
     * ser_data before launching, since the server copy lacks it. Status 105 toasts, and other
     * statuses do nothing.
     */
    private void handlePayConfirm(PayComfirm comfirm) {
        switch (comfirm.getStatus()) {
            case 103:
                if (comfirm.getData() != null) {
                    showQueueConfirmDialog(comfirm.getData().getCque_data(), comfirm.getMsg());
                }
                break;
            case 104:
                if (comfirm.getData() != null && comfirm.getData().getSer_data() != null) {
                    comfirm.getData().getSer_data().setGame_mark(gameMark);
                    startWithMeal(viewRef.get().getContext(), comfirm.getData().getSer_data());
                }
                break;
            case 105:
                viewRef.get().showToast(comfirm.getMsg());
                break;
            default:
                break;
        }
    }

    /**
     * Picks between two dialogs. When vip_status is 0 and msg contains the member string, a
     * PromptDialog is used whose confirm opens charging and whose cancel requests tip "1".
     * Otherwise a HintDialog is used: for vip 1 with the member string, confirm only logs and
     * cancel requests tip "1"; in all other cases, confirm opens charging and cancel requests tip
     * "2". No dialog appears when tips_data is null.
     */
    private void showChargeTip(String msg, Connect.DataBean bean) {
        if (bean.getTips_data() != null) {
            Connect.TipsBean tips = bean.getTips_data();
            if (tips.getVip_status() == 0 && msg.contains(getStringRes(R.string.contain_member))) {
                PromptDialog promptDialog = new PromptDialog(viewRef.get().getContext());
                promptDialog.setContent(msg);
                if (!TextUtils.isEmpty(tips.getBtn_msg())) {
                    promptDialog.setButtonText(getStringRes(R.string.cancel), tips.getBtn_msg());
                }
                promptDialog.setOnPromptClickListener(new PromptDialog.OnPromptClickListener() {
                    @Override
                    public void onConfirm() {
                        WebViewActivity.openPageChecked(viewRef.get().getContext(),
                                getStringRes(R.string.charge), AppConstants.CHARGE_URL);
                        MobclickAgent.onEvent(viewRef.get().getContext(), "FT_QD");
                    }

                    @Override
                    public void onCancel() {
                        requestTip("1");
                        MobclickAgent.onEvent(viewRef.get().getContext(), "FT_QX");
                    }
                });
                promptDialog.show();
            } else {
                HintDialog dialog = new HintDialog(viewRef.get().getContext());
                dialog.setContent(msg);
                // A custom button text is applied unless the user is vip 1 and the message
                // contains the member string; in that one case the default buttons stay.
                if ((tips.getVip_status() == 0 || !msg.contains(getStringRes(R.string.contain_member)))
                        && !TextUtils.isEmpty(tips.getBtn_msg())) {
                    dialog.setButtonText(getStringRes(R.string.cancel), tips.getBtn_msg());
                    dialog.setConfirmTextColor(viewRef.get().getContext().getResources()
                            .getColor(R.color.dl_dialog_orage_text_color));
                }
                dialog.setOnHintClickListener(new HintDialog.OnHintClickListener() {
                    @Override
                    public void onClick(int which) {
                        if (which == HintDialog.WHICH_CONFIRM) {
                            if (tips.getVip_status() == 1
                                    && msg.contains(getStringRes(R.string.contain_member))) {
                                MobclickAgent.onEvent(viewRef.get().getContext(), "HT_QD");
                            } else {
                                WebViewActivity.openPageChecked(viewRef.get().getContext(),
                                        getStringRes(R.string.charge), AppConstants.CHARGE_URL);
                                if (tips.getVip_status() == 1) {
                                    MobclickAgent.onEvent(viewRef.get().getContext(), "HY_QD");
                                } else if (tips.getVip_status() == 0) {
                                    MobclickAgent.onEvent(viewRef.get().getContext(), "FY_QD");
                                }
                            }
                        } else if (which == HintDialog.WHICH_CANCEL) {
                            if (tips.getVip_status() == 1) {
                                if (msg.contains(getStringRes(R.string.contain_member))) {
                                    MobclickAgent.onEvent(viewRef.get().getContext(), "HT_QX");
                                    requestTip("1");
                                } else {
                                    requestTip("2");
                                    MobclickAgent.onEvent(viewRef.get().getContext(), "HY_QX");
                                }
                            } else if (tips.getVip_status() == 0) {
                                requestTip("2");
                                MobclickAgent.onEvent(viewRef.get().getContext(), "FY_QX");
                            }
                        }
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * A null list toasts an error. With auto select on, the IP is marked as changed and the tests
     * run on this list before prepareIdc, which then starts autoSelectIdc. Otherwise the list is
     * tested manually and the fastest server is picked.
     */
    private void handleIdcData(List<TestServerInfo> list, String msg) {
        if (list == null) {
            viewRef.get().showToast(getStringRes(R.string.server_err));
        } else if (UserUtil.isAutoSelectIdc()) {
            TestDelayServerData data = new TestDelayServerData();
            data.setData(list);
            NetTestManager.getInstance().setIpChanged(true);
            NetTestManager.getInstance().runTests(data);
            prepareIdc();
        } else {
            testIdcList(list);
        }
    }

    /**
     * The type is echoed back to tipBeanCallback, which uses it to choose analytics events.
     */
    private void requestTip(String type) {
        Call call = serviceApi.getPrompt(type, tipBeanCallback);
        this.callList.add(call);
    }

    /**
     * Tests every server and picks the one with the lowest parsed delay. The minimum starts at
     * 100000, so any measured delay below that wins. Completion is detected by counting results
     * against the list size, so each server must report once.
     */
    private void testIdcList(List<TestServerInfo> list) {
        if (testingDialog == null) {
            testingDialog = new LoadingDialog(viewRef.get().getContext());
            testingDialog.setCancelable(false);
        }
        testingDialog.showWithMessage(getStringRes(R.string.testing_selectIdc));
        if (speedTester == null) {
            speedTester = new ServerDelayTester();
        }
        int serverCount = list.size();
        speedTester.setListener(new ServerDelayTester.ServerTestListener() {
            TestServerInfo bestServer;
            int minDelay = 100000;
            List<TestServerInfo> results = new ArrayList<>();

            @Override
            public void onServerTested(TestServerInfo info) {
                results.add(info);
                if (!TextUtils.isEmpty(info.getDelay())) {
                    int delay = Integer.parseInt(info.getDelay());
                    if (delay < minDelay) {
                        minDelay = delay;
                        bestServer = info;
                    }
                }
                if (results.size() == serverCount) {
                    TestDelayServerData data = new TestDelayServerData();
                    data.setData(results);
                    // If no server gave a delay, bestServer stays null: nothing is cached, and
                    // selectIdc shows the failure dialog.
                    if (bestServer != null) {
                        AppCacheHelper.saveTestDelayData(data);
                    }
                    selectIdc(bestServer);
                }
            }
        });
        speedTester.startTests(list);
    }

    /**
     * Creates testFailDialog on first use so that testIdcCallback can show it later; a null server
     * skips the setIdc request.
     */
    private void selectIdc(TestServerInfo info) {
        if (testFailDialog == null) {
            testFailDialog = new MessageDialog(viewRef.get().getContext());
        }
        if (info == null) {
            testFailDialog.setMessage(getStringRes(R.string.testNet_failed_tips));
            testFailDialog.show();
        } else {
            setIdc(info.getId(), testIdcCallback);
        }
    }

    /**
     * Confirm continues consumption, and cancel refuses use, both with the cData from the tag; a
     * timeout only shows the timeout message.
     */
    private void showContinueDialog(String cData, String msg) {
        hintDialog.setButtonText(getStringRes(R.string.cancel), getStringRes(R.string.ok));
        hintDialog.setContent(msg);
        hintDialog.setTag(cData);
        hintDialog.setCountdownEnabled(true);
        hintDialog.setOnHintClickListener(new HintDialog.OnHintClickListener() {
            @Override
            public void onClick(int which) {
                if (which == HintDialog.WHICH_CONFIRM) {
                    continueUse((String) hintDialog.getTag());
                } else if (which == HintDialog.WHICH_TIMEOUT) {
                    showTimeoutTip();
                } else if (which == HintDialog.WHICH_CANCEL) {
                    refuseUse((String) hintDialog.getTag());
                }
            }
        });
        hintDialog.show();
    }

    /**
     * Uses mealUpdateCallback, which caches the quit ad before launching.
     */
    private void continueUse(String cData) {
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        Call call = connectApi.ensureConsume(cData, gameMark, mealUpdateCallback);
        this.callList.add(call);
    }

    /**
     * The dialog is non-cancelable, so the user must pick or wait. The countdown override applies
     * only when countdownSeconds is non-zero, and any click resets it.
     */
    private void showConfirmUseDialog(String cData, String msg) {
        hintDialog.setButtonText(getStringRes(R.string.cancel), getStringRes(R.string.ok));
        hintDialog.setContent(msg);
        hintDialog.setTag(cData);
        hintDialog.setCancelable(false);
        hintDialog.setCountdownEnabled(true);
        if (countdownSeconds != 0) {
            hintDialog.setCountdown(countdownSeconds);
        }
        hintDialog.setOnHintClickListener(new HintDialog.OnHintClickListener() {
            @Override
            public void onClick(int which) {
                countdownSeconds = 0;
                if (which == HintDialog.WHICH_CONFIRM) {
                    confirmUse((String) hintDialog.getTag());
                } else if (which == HintDialog.WHICH_CANCEL) {
                    refuseUse((String) hintDialog.getTag());
                } else if (which == HintDialog.WHICH_TIMEOUT) {
                    showTimeoutTip();
                }
            }
        });
        hintDialog.show();
    }

    private void showTimeoutTip() {
        MessageDialog.show(viewRef.get().getContext(), getStringRes(R.string.wait_user_notClick_timeout));
    }

    /**
     * Sent without showing the loading dialog; refuseUseCallback only hides it in case another
     * request showed it.
     */
    private void refuseUse(String cData) {
        Call call = connectApi.cancelServer(cData, refuseUseCallback);
        this.callList.add(call);
    }

    /**
     * switchStatus answers through mealSelectCallback, including the status-101 charge dialog.
     */
    private void confirmUse(String cData) {
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        Call call = connectApi.switchStatus(cData, gameMark, mealSelectCallback);
        this.callList.add(call);
    }

    /**
     * Only confirm joins, reading cData back from the tag set just above.
     */
    private void showQueueConfirmDialog(String cData, String msg) {
        hintDialog.setButtonText(getStringRes(R.string.cancel), getStringRes(R.string.ok));
        hintDialog.setContent(msg);
        hintDialog.setTag(cData);
        hintDialog.setOnHintClickListener(new HintDialog.OnHintClickListener() {
            @Override
            public void onClick(int which) {
                if (which == HintDialog.WHICH_CONFIRM) {
                    joinQueue((String) hintDialog.getTag());
                }
            }
        });
        hintDialog.show();
    }

    /**
     * No loading dialog is shown here; queueCallback and cancelQueueCallback still hide it in case
     * another request left it up.
     */
    private void joinQueue(String cData) {
        Call call = connectApi.joinQueue(cData, queueAssist, gameMark, queueCallback);
        this.callList.add(call);
    }

    /**
     * The dialog is reused across calls, and its fields are filled after show, so a repeat call
     * updates the same window. The view context must be an Activity.
     */
    private void showQueueDialog(String queueNumber, boolean assist) {
        if (isViewAttached()) {
            if (queueDialog == null) {
                queueDialog = new QueueDialog((Activity) viewRef.get().getContext());
            }
            GSLog.info("-showQueueDialog-queueNumber-> " + queueNumber + " " + assist);
            queueDialog.show();
            queueDialog.setVipNumber("VIP" + UserUtil.getUserVip());
            queueDialog.setAuxiliaryQueue(assist);
            queueDialog.setQueueNumber(queueNumber);
        }
    }

    @Override
    public void dismissQueueDialog() {
        if (queueDialog != null && queueDialog.isShowing()) {
            queueDialog.dismiss();
        }
    }

    /**
     * No meals toasts a buy prompt, one meal launches directly, and several open the chooser,
     * which reports back through onMealSelected. A missing bean or ser_data toasts a server error.
     */
    private void showMeals(Connect.DataBean bean) {
        if (bean != null && bean.getSer_data() != null) {
            List<Connect.Meal> meals = bean.getSer_data();
            if (meals.size() == 0) {
                viewRef.get().showToast(getStringRes(R.string.please_buy_meal));
            } else if (meals.size() == 1) {
                startWithMeal(viewRef.get().getContext(), meals.get(0));
            } else {
                if (mealChooseDialog == null) {
                    mealChooseDialog = new ServiceSelectDialog(viewRef.get().getContext());
                    mealChooseDialog.setServiceSelectClickListener(this);
                    mealChooseDialog.setTitleText(viewRef.get().getServiceTitle());
                }
                mealChooseDialog.setMeals(meals);
                mealChooseDialog.show();
            }
        } else {
            viewRef.get().showToast(viewRef.get().getContext().getString(R.string.server_err));
        }
    }

    /**
     * Launching only happens when the context is a BaseAcitivity; any other context makes this a
     * no-op.
     */
    private void startWithMeal(Context context, Connect.Meal meal) {
        if (context instanceof BaseAcitivity) {
            ((BaseAcitivity) context).launchGameStream(context, meal);
        }
    }

    /**
     * Returns an empty string once the view is gone, so callers never hit a null view here.
     */
    private String getStringRes(int resId) {
        return isViewAttached() ? viewRef.get().getContext().getString(resId) : "";
    }

    /**
     * Hides the loading dialog before the switch request; setIdcCallback then continues to the
     * connect request.
     */
    private void setIdcAndConnect(String idcId) {
        dismissLoading();
        setIdc(idcId, setIdcCallback);
    }

    private void setIdc(String idcId, ErrorMessageCallback callback) {
        Call call = serviceApi.changeServer(idcId, callback);
        this.callList.add(call);
    }

    /**
     * Sends a null type; requestConnect callers pass "1" or "2" only on the IDC-switch paths.
     */
    private void connectWithIdc(String idc) {
        requestConnect(idc, null);
    }

    /**
     * All connect requests go through here with the stored serviceId and queueAssist.
     */
    private void requestConnect(String idc, String type) {
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        Call call = connectApi.connect(serviceId, idc, type, queueAssist, connectCallback);
        this.callList.add(call);
    }

    /**
     * When offline, shows a prompt whose click retries through retryLoad. A null id is ignored,
     * and serviceId is stored only when the request is actually sent.
     */
    @Override
    public void loadServiceInfo(String serviceId) {
        if (isViewAttached()) {
            if (!NetUtil.isNetworkAvailable(viewRef.get().getContext())) {
                viewRef.get().showPrompt(null, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        retryLoad();
                    }
                });
            } else if (serviceId != null) {
                this.serviceId = serviceId;
                loadingDialog.show();
                Call call = serviceApi.getServiceInfo(serviceId, serviceInfoCallback);
                callList.add(call);
            }
        }
    }

    /**
     * Both the picture and the click URL must be present. The picture is preloaded so it is ready
     * later; otherwise both keys are removed so no earlier pair remains.
     */
    @Override
    public void cacheQuitAd() {
        ServiceInfoAd ad = viewRef.get().getPopUpInfo();
        if (ad != null && ad.getPic_url() != null && ad.getClick_url() != null) {
            AppCacheHelper.putString("Ad_Url_Key", ad.getClick_url());
            AppCacheHelper.putString("Ad_ImgUrl_Key", ad.getPic_url());
            ImageLoader.preloadImage(AppInfo.getContext(), ad.getPic_url(), Integer.MIN_VALUE, Integer.MIN_VALUE);
        } else {
            AppCacheHelper.removeCacheKey("Ad_Url_Key");
            AppCacheHelper.removeCacheKey("Ad_ImgUrl_Key");
        }
    }

    @Override
    public void loadSuspendBanners(String type) {
        Call call = BannerLoader.loadBanners("service", "2", type, suspendCallback);
        this.callList.add(call);
    }

    /**
     * Uses the serviceId stored by loadServiceInfo and does nothing when offline or detached.
     */
    @Override
    public void loadServiceState() {
        if (isViewAttached() && NetUtil.isNetworkAvailable(viewRef.get().getContext())) {
            Logger.info("BY000", "getServerState...");
            Call call = serviceApi.getServiceState(serviceId, stateCallback);
            callList.add(call);
        }
    }

    /**
     * Shows the did-it-work question only while fixPending is set and the last fix time is recent.
     * Confirm offers a reset of the server saved by repairService; cancel only logs an event.
     */
    @Override
    public void askIfFixed() {
        if (fixPending) {
            String fixedTime = SPController.getInstance().getString("key_last_fixed_service_time", "");
            if (!TextUtils.isEmpty(fixedTime) && isViewAttached()) {
                // The stored value is written by showFixSuccessDialog as currentTimeMillis; a
                // non-numeric value would make parseLong throw.
                long lastFixedTime = Long.parseLong(fixedTime);
                // ask only within 15 minutes after the repair
                if (System.currentTimeMillis() - lastFixedTime < 900000L) {
                    fixPending = false;
                    HintDialog dialog = new HintDialog(viewRef.get().getContext());
                    dialog.setContent(viewRef.get().getContext()
                            .getString(R.string.prompt_to_ask_if_the_problem_is_solved));
                    dialog.setButtonText(viewRef.get().getContext().getResources()
                                    .getString(R.string.tip_action_fixed_success),
                            viewRef.get().getContext().getResources()
                                    .getString(R.string.tip_action_fixed_failed));
                    dialog.setOnHintClickListener(new HintDialog.OnHintClickListener() {
                        @Override
                        public void onClick(int which) {
                            if (which == HintDialog.WHICH_CONFIRM) {
                                showResetDialog(fixCid, fixCType);
                                MobclickAgent.onEvent(viewRef.get().getContext(), "XF_03");
                            } else if (which == HintDialog.WHICH_CANCEL) {
                                MobclickAgent.onEvent(viewRef.get().getContext(), "XF_02");
                            }
                        }
                    });
                    dialog.show();
                }
            }
        }
    }

    /**
     * Only stores the flag; it affects the next connect or joinQueue call and the meal confirm
     * dialog.
     */
    @Override
    public void setOvernightMode(boolean queueAssist) {
        this.queueAssist = queueAssist;
    }

    /**
     * gameMark must be stored first because the meal and queue requests made later in the flow
     * send it.
     */
    @Override
    public void connectWithGameMark(String gameMark) {
        this.gameMark = gameMark;
        connectService();
    }

    @Override
    public void setGameMark(String gameMark) {
        this.gameMark = gameMark;
    }

    /**
     * Needs both ids and a saved IP and non-zero port, otherwise nothing happens. The repair
     * callback does not check attachment, and fixPending is set as soon as the request is sent,
     * not when it succeeds.
     */
    @Override
    public void repairService(String cid, String cType) {
        if (!TextUtils.isEmpty(cid) && !TextUtils.isEmpty(cType) && isViewAttached()) {
            this.fixCid = cid;
            this.fixCType = cType;
            String ipAddress = SPController.getInstance().getString("key_default_input_ip_address", "");
            int port = SPController.getInstance().getIntValue("key_default_input_port", 0);
            if (!TextUtils.isEmpty(ipAddress) && port != 0) {
                LoadingDialog fixingDialog = new LoadingDialog(viewRef.get().getContext());
                fixingDialog.setCancelable(false);
                fixingDialog.show();
                fixingDialog.setMessage(viewRef.get().getContext().getResources().getString(R.string.tip_fixinging));
                Call call = connectApi.repairConnect(cid, new RepairServerCallback() {
                    @Override
                    public void onResult(boolean success, RepairServerRes res, String msg) {
                        fixingDialog.dismiss();
                        if (success && res.isSuccess()) {
                            showFixSuccessDialog();
                        } else {
                            showFixFailedDialog();
                        }
                    }
                });
                callList.add(call);
                fixPending = true;
                MobclickAgent.onEvent(viewRef.get().getContext(), "XF_01");
            }
        }
    }

    /**
     * Both ids must be non-empty; the returned pair comes back to releaseCallback for the confirm
     * dialog.
     */
    @Override
    public void requestReleaseText(String cid, String cType) {
        if (!TextUtils.isEmpty(cid) && !TextUtils.isEmpty(cType) && isViewAttached()) {
            loadingDialog.show();
            Call call = connectApi.getReleaseTxt(cid, cType, releaseCallback);
            this.callList.add(call);
        }
    }

    /**
     * An empty cData toasts a parameter error without sending anything.
     */
    @Override
    public void requestChangeServerText(String cData) {
        if (TextUtils.isEmpty(cData)) {
            viewRef.get().showToast(getStringRes(R.string.server_params_err));
        } else {
            loadingDialog.show();
            Call call = connectApi.getChangeServerText(cData, operationQueryCallback);
            this.callList.add(call);
        }
    }

    /**
     * Only updates a queue dialog that is currently showing; otherwise the number is dropped.
     */
    @Override
    public void updateQueueNumber(String queueNumber) {
        if (queueDialog != null && queueDialog.isShowing()) {
            queueDialog.setQueueNumber(queueNumber);
        }
    }

    private void confirmOperation(String cData) {
        loadingDialog.show();
        Call call = connectApi.changeServer(cData, operationConfirmCallback);
        this.callList.add(call);
    }

    /**
     * Confirm offers a server reset with the ids saved by repairService.
     */
    private void showFixFailedDialog() {
        HintDialog dialog = new HintDialog(viewRef.get().getContext());
        dialog.setContent(getStringRes(R.string.tip_fixing_error));
        dialog.setOnHintClickListener(new HintDialog.OnHintClickListener() {
            @Override
            public void onClick(int which) {
                if (which == HintDialog.WHICH_CONFIRM) {
                    showResetDialog(fixCid, fixCType);
                }
            }
        });
        dialog.show();
    }

    /**
     * Confirm records the time that askIfFixed later compares against, then reconnects.
     */
    private void showFixSuccessDialog() {
        HintDialog dialog = new HintDialog(viewRef.get().getContext());
        dialog.setContent(getStringRes(R.string.tip_fix_service_finish));
        dialog.setButtonText(viewRef.get().getContext().getResources().getString(R.string.cancel),
                viewRef.get().getContext().getResources().getString(R.string.use));
        dialog.setOnHintClickListener(new HintDialog.OnHintClickListener() {
            @Override
            public void onClick(int which) {
                if (which == HintDialog.WHICH_CONFIRM) {
                    SPController.getInstance()
                            .setStringValue("key_last_fixed_service_time", String.valueOf(System.currentTimeMillis()));
                    connectService();
                }
            }
        });
        dialog.show();
    }

    /**
     * Runs the pre-connect checks. For serviceType 1, an RDP package version below 63 blocks the
     * connect, and a version of 0 shows the install tip instead of the too-low tip. Offline users
     * get a toast. Visitors continue only for "PRODUCT119", which skips the authority check; other
     * visitors go to quick login. Type 2 non-VIP users re-login first, and everyone else goes to
     * checkConnect.
     */
    private void connectService() {
        if (isViewAttached()) {
            if (serviceType == 1) {
                int rdpVersion = PackageUtils.getVersionCode(viewRef.get().getContext(), AppInstallTipHelper.getRdpPackageName());
                if (rdpVersion < 63) {
                    String tooLowTip = viewRef.get().getContext().getString(R.string.rdp_version_too_low);
                    String tip = rdpVersion == 0 ? viewRef.get().getContext().getString(R.string.install_rdp)
                            : tooLowTip;
                    if (viewRef.get().getContext() instanceof BaseAcitivity) {
                        ((BaseAcitivity) viewRef.get().getContext()).showRdpHint(tip);
                    }
                    return;
                }
            }
            if (!NetUtil.isNetworkAvailable(viewRef.get().getContext())) {
                viewRef.get().showToast(viewRef.get().getContext().getString(R.string.no_net));
            } else if ("visitor".equals(UserUtil.getUserType())) {
                if ("PRODUCT119".equals(serviceId)) {
                    prepareIdc();
                } else {
                    QuickLoginActivity.start(viewRef.get().getContext(), 1);
                }
            } else if (serviceType == 2) {
                if (UserUtil.isVip()) {
                    checkConnect();
                } else {
                    loginAndConnect();
                }
            } else {
                checkConnect();
            }
        }
    }

    /**
     * Logs in again with the stored phone and password to refresh VIP status. Only result code 2
     * continues. Non-VIP users on "PRODUCT100" or "PRODUCT99" get the membership offer; other
     * non-VIP services are checked directly. VIP users are checked, the service info is reloaded
     * and a VIP refresh is flagged.
     */
    private void loginAndConnect() {
        String phone = (String) SpUtil.get(viewRef.get().getContext(), "UserPhoneNum", "");
        String password = (String) SpUtil.get(viewRef.get().getContext(), "UserPsw", "");
        loadingDialog.show();
        LoginMode.login2(viewRef.get().getContext(), phone, password, new LoginMode.LoginCallback() {
            @Override
            public void onResult(int code, String msg) {
                dismissLoading();
                if (code == 2) {
                    if (!UserUtil.isVip()) {
                        if (!"PRODUCT100".equals(serviceId) && !"PRODUCT99".equals(serviceId)) {
                            checkConnect();
                        } else {
                            MobclickAgent.onEvent(viewRef.get().getContext(), "FW_08");
                            showJoinMembershipDialog();
                        }
                    } else {
                        checkConnect();
                        loadServiceInfo(viewRef.get().getServiceId());
                        AppConstants.needRefreshVip = true;
                    }
                }
            }
        });
    }

    /**
     * Built once; continuing without joining still runs the authority check, while joining opens
     * the membership page and stops the flow.
     */
    private void showJoinMembershipDialog() {
        if (joinMembershipDialog == null) {
            joinMembershipDialog = new JoinMembershipDialog(viewRef.get().getContext());
            joinMembershipDialog.setListener(new JoinMembershipDialog.OnJoinMembershipListener() {
                @Override
                public void onContinue() {
                    checkConnect();
                }

                @Override
                public void onJoin() {
                    WebViewActivity.openPageChecked(viewRef.get().getContext(),
                            viewRef.get().getContext().getResources().getString(R.string.join_membership),
                            AppConstants.MEMBERSHIP_URL);
                }
            });
        }
        joinMembershipDialog.show();
    }

    /**
     * Shows loading that stays up through prepareIdc when the check succeeds.
     */
    private void checkConnect() {
        loadingDialog.show();
        Call call = connectApi.checkServiceAuthority(serviceId, resultCallback);
        callList.add(call);
    }

    /**
     * The auto setting chooses between the background network test and the IP query that may lead
     * to a manual delay test.
     */
    private void prepareIdc() {
        if (UserUtil.isAutoSelectIdc()) {
            autoSelectIdc();
        } else {
            Call call = connectApi.queryIp(ipCallback);
            callList.add(call);
        }
    }

    /**
     * Listens to NetTestManager's states. Testing shows a non-cancelable selecting dialog on the
     * UI thread. Success submits the IDC list with auto=true, or triggers one retest when the list
     * is empty. Failure offers a manual retest. The listener fields remember the dialog and when
     * testing began.
     */
    private void autoSelectIdc() {
        NetTestManager.getInstance().startTest(viewRef.get().getContext(), new NetTestManager.StateListener() {
            private LoadingDialog selectingDialog;
            private long startTime = 0L;

            @Override
            public void onStateChanged(int state, int progress, List<UsableIdc> idcList) {
                if (state == NetTestManager.STATE_SUCCESS) {
                    // && binds tighter than ||, so this reads as a non-empty list, or at least one
                    // retest already done.
                    if (idcList != null && idcList.size() != 0 || retestNetCount >= 1) {
                        long elapsed = System.currentTimeMillis() - startTime;
                        // keep the selecting dialog visible for at least 3 seconds
                        if (elapsed < 3000L) {
                            viewRef.get().getContentLayout().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startTime = 0L;
                                    if (selectingDialog != null) {
                                        selectingDialog.dismiss();
                                    }
                                    submitUsableIdc(idcList, true);
                                }
                            }, 3000L - elapsed);
                        } else {
                            startTime = 0L;
                            if (selectingDialog != null) {
                                selectingDialog.dismiss();
                            }
                            submitUsableIdc(idcList, true);
                        }
                    } else {
                        retestNetCount++;
                        if (selectingDialog != null) {
                            selectingDialog.dismiss();
                        }
                        // toReTestNetUI is called by name through ReflectUtil, so renaming that
                        // method breaks this path without a compile error.
                        ReflectUtil.invoke(ServiceInfoPresenter.this, "toReTestNetUI");
                    }
                } else if (state == NetTestManager.STATE_TESTING) {
                    if (startTime == 0L) {
                        startTime = System.currentTimeMillis();
                    }
                    // The testing state can be reported off the main thread; dialogs must be
                    // touched on the UI thread, so the work is posted there when needed. A
                    // non-Activity context on a worker thread shows nothing.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        dismissLoading();
                        if (selectingDialog == null) {
                            selectingDialog = new LoadingDialog(viewRef.get().getContext());
                        }
                        selectingDialog.setCancelable(false);
                        if (!selectingDialog.isShowing()) {
                            selectingDialog.showWithMessage(viewRef.get().getContext()
                                    .getString(R.string.testing_selectIdc));
                        }
                    } else if (viewRef.get().getContext() instanceof Activity) {
                        ((Activity) viewRef.get().getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                if (selectingDialog == null) {
                                    selectingDialog = new LoadingDialog(viewRef.get().getContext());
                                }
                                selectingDialog.setCancelable(false);
                                if (!selectingDialog.isShowing()) {
                                    selectingDialog.showWithMessage(viewRef.get().getContext()
                                            .getString(R.string.testing_selectIdc));
                                }
                            }
                        });
                    }
                } else if (state == NetTestManager.STATE_FAILED) {
                    dismissLoading();
                    if (selectingDialog != null) {
                        selectingDialog.dismiss();
                    }
                    showRetestNetDialog(viewRef.get().getContext()
                            .getString(R.string.netQuestion_needTestNet));
                }
            }
        });
    }

    /**
     * Confirm clears the cached test data and runs the IDC preparation again.
     */
    private void showRetestNetDialog(String msg) {
        HintDialog dialog = new HintDialog(viewRef.get().getContext());
        dialog.setContent(msg);
        dialog.setButtonText(viewRef.get().getContext().getString(R.string.cancel),
                viewRef.get().getContext().getString(R.string.retest_netDelay));
        dialog.setOnHintClickListener(new HintDialog.OnHintClickListener() {
            @Override
            public void onClick(int which) {
                if (which == HintDialog.WHICH_CONFIRM) {
                    toReTestNetUI();
                }
            }
        });
        dialog.show();
    }

    /**
     * Removes the cached IP list and usable IDCs and marks the IP as changed, so the next
     * prepareIdc cannot reuse earlier results. Kept protected because autoSelectIdc reaches it
     * reflectively by this exact name.
     */
    protected void toReTestNetUI() {
        AppCacheHelper.removeCacheKey("UserIpList_Key");
        AppCacheHelper.removeCacheKey("UsableIdc_Key");
        NetTestManager.getInstance().setIpChanged(true);
        prepareIdc();
    }

    /**
     * The auto flag travels with the request and returns to usableIdcCallback, deciding whether
     * status 100 connects at once or shows a notice first.
     */
    private void submitUsableIdc(List<UsableIdc> list, boolean auto) {
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        Call call = serviceApi.uploadUsableIdcList(list, serviceId, auto, usableIdcCallback);
        callList.add(call);
    }

    /**
     * Only confirm sends the reset; the two ids are those saved by repairService.
     */
    private void showResetDialog(String first, String second) {
        HintDialog dialog = new HintDialog(viewRef.get().getContext());
        dialog.setContent(viewRef.get().getContext().getString(R.string.dl_tip_reset_could_pc));
        dialog.setOnHintClickListener(new HintDialog.OnHintClickListener() {
            @Override
            public void onClick(int which) {
                if (which == HintDialog.WHICH_CONFIRM) {
                    resetServer(first, second);
                }
            }
        });
        dialog.show();
    }

    /**
     * resetCallback hides the loading shown here and, on failure, updates the connect state.
     */
    private void resetServer(String first, String second) {
        loadingDialog.show();
        Call call = serviceApi.resetServer(first, second, resetCallback);
        this.callList.add(call);
    }

    /**
     * The null check matters because callbacks can fire before bind has created the dialog.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Fast repeat clicks are ignored through ClickUtil; offline still shows a toast rather than
     * another prompt.
     */
    private void retryLoad() {
        if (!ClickUtil.isFastClick() && isViewAttached()) {
            if (!NetUtil.isNetworkAvailable(viewRef.get().getContext())) {
                viewRef.get().showToast(viewRef.get().getContext().getString(R.string.net_err));
            } else {
                loadServiceInfo(serviceId);
            }
        }
    }

    @Override
    public boolean isViewAttached() {
        return viewRef != null && viewRef.get() != null;
    }

    /**
     * Cancels every recorded Call and any running delay test, and closes the progress dialog.
     * Other dialogs, including loading, are left as they are.
     */
    @Override
    public void unbind() {
        for (Call call : callList) {
            if (call != null) {
                call.cancel();
            }
        }
        if (speedTester != null) {
            speedTester.cancelAll();
        }
        if (testProgressDialog != null && testProgressDialog.isShowing()) {
            testProgressDialog.dismiss();
        }
    }

    /**
     * Called by the meal chooser; the view's context must be a BaseAcitivity for the launch to
     * happen.
     */
    @Override
    public void onMealSelected(Connect.Meal meal) {
        startWithMeal(viewRef.get().getContext(), meal);
    }
}
