/*
 * Runs the settings screen's presenter work through SettingsApi: it loads user settings and pushes
 * them to the view and UserUtil, switches speed mode and root mode, and runs a network sampling. A
 * sampling fetches a service list and picks one service. It then starts four measurements on a
 * NetworkDiagnoser, and each result is written into one shared SamplingResult. Every measurement
 * callback calls showSamplingResult, which goes on only once all fields are set; it then uploads
 * the result and shows a result dialog, while a 25-second timer tears the run down if it is
 * incomplete. bind must run before the other calls, since it creates the requester, the callbacks
 * and the loading dialog.
 */
package com.lornelia.cloud.app.setting;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.lornelia.base.components.AppInfo;
import com.lornelia.cloud.R;
import com.lornelia.cloud.api.callback.StringSuccessErrorCallback;
import com.lornelia.cloud.api.callback.UseServiceCallback;
import com.lornelia.cloud.api.callback.UserSettingCallback;
import com.lornelia.cloud.api.settings.SettingsApi;
import com.lornelia.cloud.bean.UploadSamplingNetworkInfo;
import com.lornelia.cloud.bean.UseServiceInfo;
import com.lornelia.cloud.bean.UserSettingInfo;
import com.lornelia.cloud.core.Callback2;
import com.lornelia.cloud.core.PairCallback;
import com.lornelia.cloud.util.CountdownTimer;
import com.lornelia.cloud.util.PingTask;
import com.lornelia.cloud.util.UserUtil;
import com.lornelia.cloud.util.network.NetworkDiagnoser;
import com.lornelia.cloud.wiget.adapter.SamplingResultAdapter;
import com.lornelia.cloud.wiget.dialog.BaseDialogFragment;
import com.lornelia.cloud.wiget.dialog.CommonDialog;
import com.lornelia.cloud.wiget.dialog.LoadingDialog;
import com.lornelia.gamestream.core.utils.ToastUtil;
import com.netease.LDNetDiagnoService.LDNetDiagnoListener;
import com.netease.LDNetDiagnoService.LDNetUtil;
import com.fennevia.util.Logger;
import com.fennevia.util.NetUtil;
import com.fennevia.view.adapter.HeaderFooterRecyclerAdapter;

import java.lang.ref.WeakReference;
import java.util.List;

import retrofit2.Call;

/**
 * Implements the settings contract and reaches the view only through a weak reference, so most
 * entry points and callbacks first check isViewAttached.
 */
public class SettingPresenter implements SettingContract.Presenter {


    /**
     * Filled by the constructor. Every view access goes through get(), which returns null once the
     * view has been collected.
     */
    private WeakReference<SettingContract.View2> viewRef;

    /**
     * Log tag for most Logger calls here; the server-delay log passes its own literal tag instead.
     */
    private String tag = "[SettingPresenter]";

    /**
     * Created in bind and made non-cancelable. setAutoSelectIdc shows it; both request callbacks
     * and unbind dismiss it through dismissLoading, which does nothing when the dialog is not
     * showing.
     */
    private LoadingDialog loadingDialog;

    /** Loading dialog shown while the network sampling runs */
    private LoadingDialog samplingDialog;

    /**
     * A new instance is made for each chosen service. stopSampling cancels its work with
     * cancelAll, and showSamplingResult uses it to upload the finished result.
     */
    private NetworkDiagnoser networkTester;

    /** Dialog for choosing which service to sample against */
    private BaseDialogFragment serviceSelectDialog;

    /**
     * Shared accumulator for one sampling run: each measurement callback writes its own fields
     * into it. The timeout timer reads it too, to decide whether the run completed.
     */
    private UploadSamplingNetworkInfo.SamplingResult samplingResult;

    /**
     * Set by startTimeout. stopSampling cancels it and sets it to null.
     */
    private CountdownTimer timeoutTimer;

    /**
     * Created in bind, so bind must come before loadSettings, setAutoSelectIdc, setRootEnabled or
     * onSamplingNetworkClicked.
     */
    private SettingsApi requester;

    /**
     * Kept so that unbind can cancel requests that are still in flight.
     */
    private Call settingCall, speedModeCall;

    private UserSettingCallback settingCallback;

    private StringSuccessErrorCallback speedModeCallback;

    /**
     * Cancelled by stopSampling, not by unbind.
     */
    private Call serviceListCall;

    /**
     * Kept so that stopSampling can close the result dialog if it is open.
     */
    private BaseDialogFragment samplingResultDialog;

    /**
     * Its success path passes the list to onServiceList. Its failure path closes the sampling
     * dialog rather than loadingDialog, because this request runs under the sampling dialog.
     */
    private UseServiceCallback serviceListCallback;

    /**
     * The presenter registers itself with the view. Only a weak reference is read afterwards, so a
     * dead view makes isViewAttached return false.
     */
    public SettingPresenter(SettingContract.View2 view) {
        viewRef = new WeakReference<>(view);
        view.setPresenter(this);
    }

    @Override
    public SettingContract.View2 getView() {
        return viewRef.get();
    }

    @Override
    public void bind() {
        // Each bind replaces the requester; unbind does not clear it.
        requester = new SettingsApi();

        initCallbacks();

        // bind reads the view without an attach check, so it expects a live view. The dialog is
        // tied to that view's context.
        loadingDialog = new LoadingDialog(viewRef.get().getContext());
        loadingDialog.setCancelable(false);
    }

    private void initCallbacks() {
        // A successful settings fetch first closes any loading dialog, then hands the data to
        // applySettings.
        settingCallback = new UserSettingCallback() {
            @Override
            public void onSuccess(UserSettingInfo.DataBean dataBean) {
                dismissLoading();

                applySettings(dataBean);
            }

            @Override
            public void onFailure(String msg) {
                dismissLoading();
                if (isViewAttached()) {
                    viewRef.get().showSnackbar(msg, 2, -1);
                }
            }
        };

        // On success the view shows the auto-select state, and the snackbar uses style 1. Failures
        // elsewhere use style 2.
        speedModeCallback = new StringSuccessErrorCallback() {
            @Override
            public void onSuccess(String msg) {
                dismissLoading();

                if (isViewAttached()) {
                    viewRef.get().showAutoSelectIdcState();
                    viewRef.get().showSnackbar(msg, 1, -1);
                }
            }

            @Override
            public void onError(String msg) {
                dismissLoading();
                if (isViewAttached()) {
                    viewRef.get().showSnackbar(msg, 2, -1);
                }
            }
        };

        serviceListCallback = new UseServiceCallback() {
            @Override
            public void onSuccess(List<UseServiceInfo.DataBean> data) {
                onServiceList(data);
            }

            @Override
            public void onFailure(String msg) {
                dismissSamplingLoading();
                if (isViewAttached()) {
                    viewRef.get().showSnackbar(msg, 2, -1);
                }
            }
        };
    }

    /**
     * Runs the network sampling against the chosen service.
     */
    private void onServiceList(List<UseServiceInfo.DataBean> dataBeans) {
        selectService(dataBeans, new Callback2<UseServiceInfo.DataBean>() {
            @Override
            public void onResult(UseServiceInfo.DataBean dataBean) {
                // A null service means there is nothing to sample, for example an empty list. Only
                // the loading dialog is closed, and no timer or measurement is started.
                if (dataBean == null) {

                    if (samplingDialog != null && samplingDialog.isShowing()) {
                        samplingDialog.dismiss();
                    }
                } else {
                    // A fresh result per run means values from an earlier run cannot satisfy the
                    // completeness check.
                    samplingResult = new UploadSamplingNetworkInfo.SamplingResult();
                    final String ip = dataBean.getTestip();
                    String port = dataBean.getSpeedport();

                    networkTester = new NetworkDiagnoser();
                    samplingResult.setServerIp(ip);
                    final String productCode = dataBean.getProductcode();
                    final String productName = dataBean.getProductName();
                    final String productTitle = dataBean.getTitle();
                    samplingResult.setProductCode(productCode);
                    samplingResult.setProductName(productName);
                    samplingResult.setTitle(productTitle);
                    samplingResult.setResid(dataBean.getResid());

                    // The timer starts before the four measurements, so one 25-second budget
                    // covers all of them together.
                    startTimeout();

                    // Server delay
                    networkTester.startPing(new PingTask.PingTarget(ip, port), new Callback2<String>() {
                        @Override
                        public void onResult(String avg) {
                            // Each measurement writes its field and then calls showSamplingResult.
                            // Only the call that arrives after all six fields are non-null gets
                            // past the completeness check.
                            samplingResult.setServerDelay(avg);
                            showSamplingResult(samplingResult);
                            Logger.log("[SettingActivityP]", "\u5ef6\u8fdf\u4fe1\u606f\uff1a" + avg);
                        }
                    });
                    // Server ping and packet loss
                    networkTester.startSampling(ip, "5", new PairCallback<String, String>() {
                        @Override
                        public void onResult(String packetLoss, String avg) {
                            samplingResult.setServerPing(packetLoss);
                            samplingResult.setServerPacketLoss(avg);
                            showSamplingResult(samplingResult);
                        }

                    });
                    // Gateway ping and packet loss, only on wifi
                    String gateway = pingGateway(AppInfo.getContext());
                    // Off wifi, pingGateway returns an empty string. Setting both gateway fields
                    // to "" instead of leaving them null still lets the completeness check pass
                    // with no gateway measurement.
                    if (gateway == null || TextUtils.isEmpty(gateway)) {
                        samplingResult.setGateWayPacketLoss("");
                        samplingResult.setGateWayPing("");
                    } else {
                        networkTester.startSampling(gateway, "5", new PairCallback<String, String>() {
                            @Override
                            public void onResult(String packetLoss, String avg) {
                                samplingResult.setGateWayPing(packetLoss);
                                samplingResult.setGateWayPacketLoss(avg);
                                showSamplingResult(samplingResult);
                                Logger.log(tag, "[ping\u7ed3\u679c]..." + packetLoss + "[\u4e22\u5305\u7387]..." + avg);
                            }
                        });
                    }
                    // Route trace
                    networkTester.startPingDiagnosis(ip, new LDNetDiagnoListener() {
                        @Override
                        public void OnNetDiagnoUpdated(String log) {

                        }

                        @Override
                        public void OnNetDiagnoFinished(String result) {
                            // The trace result is the sixth field the completeness check waits
                            // for.
                            samplingResult.setTraceRoute(result);
                            showSamplingResult(samplingResult);
                            Logger.log(tag, "[ping\u7ed3\u679c]..." + "[\u8def\u7531\u8868\u68c0\u6d4b\u7ed3\u679c]..." + result);
                        }


                    });
                }
            }
        });
    }

    /**
     * Returns the gateway address when on wifi, otherwise an empty string.
     */
    public String pingGateway(Context context) {
        // The network type is compared as a string: "WIFI" leads to a gateway lookup, and anything
        // else gives "".
        String netWorkType = LDNetUtil.getNetWorkType(context);
        if ("WIFI".equals(netWorkType)) {
            String gatewayIP = LDNetUtil.pingGateWayInWifi(context);
            return gatewayIP;
        }
        return "";
    }

    public void showSamplingResult(final UploadSamplingNetworkInfo.SamplingResult samplingResult) {
        // Results that arrive after the view is gone are dropped without touching the dialogs.
        if (!isViewAttached()) return;
        if (!NetUtil.isNetworkAvailable(AppInfo.getContext()) && isViewAttached()) {
            // If the connection is lost, the first callback to notice shows a toast and tears the
            // whole run down through stopSampling, so later callbacks find the tester cancelled.
            ToastUtil.getInstance().show(viewRef.get().getContext().getString(R.string.no_net));
            stopSampling();
            return;
        }

        if (samplingResult == null) return;
        // Only show once every measurement has delivered a value
        boolean result = samplingResult != null && samplingResult.getGateWayPacketLoss() != null && samplingResult.getGateWayPing() != null && samplingResult.getServerDelay() != null && samplingResult.getServerPing() != null && samplingResult.getServerPacketLoss() != null && samplingResult.getTraceRoute() != null;
        if (!result) return;

        // The loading dialog closes as soon as the result is complete, before the network type is
        // checked.
        if (samplingDialog != null && samplingDialog.isShowing()) {
            samplingDialog.dismiss();
        }
        Logger.log(tag, "\u68c0\u6d4b\u5b8c\u6210" + samplingResult.toString());
        // Marked successful before the network-type check. The timer's next tick then cancels it,
        // and onFinish will not call stopSampling, even if the UNKNOWN branch below returns.
        samplingResult.setSamplingSuccess(true);
        String netWorkType = LDNetUtil.getNetWorkType(viewRef.get().getContext());
        // UNKNOWN stops here with a toast, with no upload and no dialog. WIFI stores net type "2",
        // and any other known type, such as mobile, stores "1".
        if (netWorkType.equals("UNKNOWN")) {
            ToastUtil.getInstance().show(viewRef.get().getContext().getString(R.string.net_err));
            return;
        } else {
            if (netWorkType.equals("WIFI")) {
                samplingResult.setNetType("2");
            } else {
                samplingResult.setNetType("1");
            }
        }
        if (networkTester != null) {
            networkTester.uploadResult(samplingResult, "2");
        }

        // The result dialog is a two-column grid of the view's sampling items with this result
        // appended last. The cast means the view's context has to be a SettingActivity.
        samplingResultDialog = CommonDialog.newInstance()
                .setLayoutResId(R.layout.dialog_sampling)
                .setOnViewCreatedListener(new CommonDialog.OnViewCreatedListener() {
                    @Override
                    public void onViewCreated(BaseDialogFragment.DialogViewHolder holder, BaseDialogFragment dialog) {
                        if (!isViewAttached())  return;
                        RecyclerView recyclerView = (RecyclerView) holder.findView(R.id.recyclerview);
                        final SamplingResultAdapter adapter = new SamplingResultAdapter(recyclerView);
                        // With no items from the view, no adapter is set and the dialog's list
                        // stays empty.
                        if (viewRef.get().getSamplingNetworkItems() == null) return ;
                        // The view's items are wrapped in a new list before adding the result, so
                        // the view's own list is not handed to the adapter.
                        adapter.setItems(new java.util.ArrayList<Object>(viewRef.get().getSamplingNetworkItems()));
                        adapter.createGridLayoutManager(true, 2);
                        adapter.addItem(samplingResult);
                        int spacing = (int) viewRef.get().getContext().getResources().getDimension(R.dimen.px20);
                        recyclerView.addItemDecoration(new SamplingResultAdapter.SpacingDecoration(2, spacing));
                        recyclerView.setAdapter(adapter);
                    }
                })
                .setDimAmount(.6f)
                .setCancelableOnTouchOutside(true)
                .showDialog(((SettingActivity)viewRef.get().getContext()).getSupportFragmentManager());
    }

    /**
     * Picks the service to sample: directly when there is only one, otherwise via a selection dialog.
     */
    private void selectService(final List<UseServiceInfo.DataBean> dataBeans, final Callback2<UseServiceInfo.DataBean> callback) {

        // An empty or null list reaches onServiceList as null, which closes the loading dialog.
        if (dataBeans == null || dataBeans.isEmpty()) {
            callback.onResult(null);
            return;
        }

        // A single service skips the picker, and the loading dialog shown by
        // onSamplingNetworkClicked stays up.
        if (dataBeans.size() == 1) {
            callback.onResult(dataBeans.get(0));
        } else {
            if (!isViewAttached()) return;
            // The loading dialog is hidden while the picker is open and shown again once a service
            // is picked.
            samplingDialog.dismiss();
            serviceSelectDialog = CommonDialog.newInstance()
                    .setLayoutResId(R.layout.dialog_sampling_select)
                    .setOnViewCreatedListener(new CommonDialog.OnViewCreatedListener() {
                        @Override
                        public void onViewCreated(BaseDialogFragment.DialogViewHolder holder, final BaseDialogFragment dialog) {
                            RecyclerView recyclerView = (RecyclerView) holder.findView(R.id.recyclerview);
                            SamplingResultAdapter.ServiceListAdapter adapter = new SamplingResultAdapter.ServiceListAdapter(recyclerView);
                            adapter.setItems(dataBeans);
                            adapter.createLinearLayoutManager(true);
                            adapter.setOnItemClickListener(new HeaderFooterRecyclerAdapter.OnRecyclerItemClickListener() {
                                @Override
                                public void onItemClick(RecyclerView adapter, View v, int position) {
                                    if (!isViewAttached()) return;
                                    // The picker closes before the chosen service is handed on.
                                    dialog.dismiss();

                                    // The position indexes the same list that was given to the
                                    // adapter.
                                    UseServiceInfo.DataBean dataBean = dataBeans.get(position);
                                    if (dataBean != null) {
                                        // stopSampling may have cleared the loading dialog
                                        // while the picker was open, so it is created again before
                                        // use.
                                        if (samplingDialog == null) {
                                            samplingDialog = new LoadingDialog(viewRef.get().getContext());
                                            samplingDialog.setCancelable(false);
                                        }
                                        samplingDialog.showWithMessage(viewRef.get().getContext().getString(R.string.sampling_loading));

                                        callback.onResult(dataBean);
                                    } else {
                                        callback.onResult(null);
                                    }
                                }
                            });
                            recyclerView.setAdapter(adapter);
                        }
                    })
                    .setDimAmount(.6f)
                    .setCancelableOnTouchOutside(true)
                    .showDialog(((SettingActivity)viewRef.get().getContext()).getSupportFragmentManager());
        }
    }


    /**
     * Gives the sampling 25 seconds before reporting a timeout.
     */
    private void startTimeout() {
        // Counts down from 25. Each tick stops the timer early once showSamplingResult has marked
        // the run successful.
        timeoutTimer = new CountdownTimer(25, new CountdownTimer.TimerListener() {
            @Override
            public void onTick(int secondsLeft) {
                if (samplingResult != null && samplingResult.isSamplingSuccess()) {
                    timeoutTimer.cancel();
                }
            }

            @Override
            public void onFinish() {
                // When the time runs out, the loading dialog is closed whether or not the run
                // finished.
                if (samplingDialog != null && samplingDialog.isShowing()) {
                    samplingDialog.dismiss();
                }
                // This is the same completeness check as in showSamplingResult. If any field is
                // still null when the time runs out, the user sees the message and the whole
                // sampling is torn down through stopSampling.
                boolean result = samplingResult.getGateWayPacketLoss() != null && samplingResult.getGateWayPing() != null && samplingResult.getServerDelay() != null && samplingResult.getServerPing() != null && samplingResult.getServerPacketLoss() != null && samplingResult.getTraceRoute() != null;
                if (!result) {
                    ToastUtil.getInstance().show("\u8d85\u65f6\uff0c\u8bf7\u91cd\u8bd5");
                    // Example: at 25 seconds the trace route is still null, so the toast shows,
                    // success was never set, and stopSampling cancels the tester and closes the
                    // dialogs.
                    if (!samplingResult.isSamplingSuccess()) {
                        stopSampling();
                    }
                }
            }
        });
        timeoutTimer.start();
    }



    private void applySettings(UserSettingInfo.DataBean data) {
        // speed_mode 1 turns automatic selection off; any other value, such as 0, turns it on.
        int autoSelectIdc = data.getSpeed_mode();

        boolean isRootEnabled = data.isShow_root();

        // isDestroyed needs API 17, so on older versions the root hint is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (isViewAttached() && viewRef.get().getContext() instanceof SettingActivity && !((SettingActivity) viewRef.get().getContext()).isDestroyed()) {
                viewRef.get().setRootHintVisible(isRootEnabled);
            }
        }

        if (autoSelectIdc == 1) {
            UserUtil.setAutoSelectIdc(false);
        } else {
            UserUtil.setAutoSelectIdc(true);
        }

        int queueAssist = data.getQueue_assist();
        // queue_assist 1 gives true; any other value gives false.
        boolean isQueueAssist = queueAssist == 1 ? true : false;
        // The view is not updated while the activity is finishing.
        if (isViewAttached() && !((SettingActivity) viewRef.get().getContext()).isFinishing())
            viewRef.get().setQueueAssistState(isQueueAssist);
    }

    /**
     * This cancels the settings and speed-mode requests and hides the loading dialog. Sampling is
     * stopped separately through stopSampling.
     */
    @Override
    public void unbind() {
        // Clears the loading dialog first so it cannot stay on screen after the requests are
        // cancelled.
        dismissLoading();

        if (settingCall != null) {
            settingCall.cancel();
        }

        if (speedModeCall != null) {
            speedModeCall.cancel();
        }
    }

    @Override
    public void loadSettings(String phoneNo) {
        if (!isViewAttached()) return;
        // When offline, a snackbar is shown and no request is sent. This path shows no loading
        // dialog; the callback's dismiss is then a no-op.
        if (!NetUtil.isNetworkAvailable(viewRef.get().getContext())) {
            viewRef.get().showSnackbar(viewRef.get().getContext().getString(R.string.net_err), 2, -1);
            return;
        } else {
            settingCall = requester.fetchUserSettingInfo(phoneNo, settingCallback);
        }
    }

    @Override
    public void setAutoSelectIdc(boolean enable) {
        // The loading dialog stays up until speedModeCallback dismisses it on success or error.
        loadingDialog.show();
        speedModeCall = requester.setSpeedMode(enable, speedModeCallback);
    }

    @Override
    public void setRootEnabled(boolean enable) {
        // Sent with no callback and no stored Call, so unbind cannot cancel it and no loading
        // state is shown.
        requester.switchRootMode(enable);
    }

    @Override
    public void onSamplingNetworkClicked() {
        if (!isViewAttached()) return;
        // A new, non-cancelable loading dialog is created for every sampling run. It stays up
        // until the results arrive, the run times out or stopSampling closes it.
        samplingDialog = new LoadingDialog(viewRef.get().getContext());
        samplingDialog.setCancelable(false);
        samplingDialog.showWithMessage(viewRef.get().getContext().getString(R.string.sampling_loading));

        // The list arrives in serviceListCallback, which leads through onServiceList to
        // selectService and the measurements.
        serviceListCall = requester.fetchUseServiceInfo(serviceListCallback);
    }

    /** True while the view is still attached. */
    @Override
    public boolean isViewAttached() {
        // Guards against both a missing reference and a view that has already been collected.
        return viewRef != null && viewRef.get() != null;
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void dismissSamplingLoading() {
        // Used on service-list failure; unlike stopSampling, it does not clear the field.
        if (samplingDialog != null && samplingDialog.isShowing()) {
            samplingDialog.dismiss();
        }
    }


    /** Stops the sampling and closes its dialogs. */
    @Override
    public void stopSampling() {
        // Cancels the measurements first so that no late callback reopens a dialog after teardown.
        if (networkTester != null) {
            networkTester.cancelAll();
        }
        if (serviceSelectDialog != null) {
            serviceSelectDialog.dismiss();
        }
        // Nulled so that a later stopSampling will not cancel a timer from an earlier run twice.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        if (samplingResultDialog != null) {
            samplingResultDialog.dismiss();
        }
        if (serviceListCall != null) {
            serviceListCall.cancel();
        }
        // Cleared only when it was showing. A null field makes the picker's click handler create a
        // new loading dialog.
        if (samplingDialog != null && samplingDialog.isShowing()) {
            samplingDialog.dismiss();
            samplingDialog = null;
        }
    }
}
