/*
 * Starts and cancels network checks (sampling, trace route, one-tap diagnosis and a single ping)
 * and uploads a sampling result to a logging API. Each start method stores a fresh task in its
 * field, and cancelAll stops whichever tasks are still held and then nulls those fields, so it
 * reaches only the most recently started task of each kind. Results go back through the callbacks
 * or listeners the caller passes in, and the upload reply is not passed on.
 */
package com.lornelia.cloud.util.network;

import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.lornelia.base.components.AppInfo;
import com.lornelia.cloud.R;
import com.lornelia.cloud.bean.UploadSamplingNetworkInfo;
import com.lornelia.cloud.core.Callback2;
import com.lornelia.cloud.core.PairCallback;
import com.lornelia.cloud.mode.ApiFactory;
import com.lornelia.cloud.util.PingTask;
import com.lornelia.cloud.util.PingTask.PingTarget;
import com.lornelia.cloud.util.SpUtil;
import com.lornelia.dlbaselib.util.ParamSigner;
import com.lornelia.dlbaselib.util.SignUtil;
import com.lornelia.gamestream.core.utils.ToastUtil;
import com.netease.LDNetDiagnoService.LDNetDiagnoListener;
import com.netease.LDNetDiagnoService.LDNetDiagnoService;
import com.netease.LDNetDiagnoService.TraceRouteTask;
import com.fennevia.util.NetUtil;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NetworkDiagnoser {
    private SamplingTask samplingTask;  //执行采样分析的Task
    private PingTask pingTask;  //使用PingTask ping单个IP或url
    private LDNetDiagnoService diagnoService;//执行一键诊断的service
    private TraceRouteTask traceRouteTask;  //路由追踪的Tack
    private Call<UploadSamplingNetworkInfo> uploadCall;//上传分析结果的请求对象

    /**
     *  开始采样流程
     * @param ip ip
     * @param url
     * @param callback 回调
     */
    public void startSampling(String ip, String url, PairCallback<String, String> callback) {
        // Starting again before cancelAll replaces the field, so cancelAll can then reach only
        // this new sampling task.
        samplingTask = new SamplingTask(ip, url);
        samplingTask.start(callback);
    }
    /**
     * 开始路由追踪任务
     * @param ip
     * @param callBack 回调
     */
    public void startTraceRoute(String ip, TraceRouteTask.TraceRouteCallBack callBack ) {
        traceRouteTask = new TraceRouteTask(ip, callBack);
        traceRouteTask.execute();
    }
    /**   执行一键诊断任务
     * @param url url
     * @param listener
     */
    public void startPingDiagnosis(String url, LDNetDiagnoListener listener)  {
        diagnoService = new LDNetDiagnoService(AppInfo.getContext(),
                url,
                listener);
        // The option is set before execute so that the service runs with it.
        diagnoService.setIfUseJNICTrace(true);
        diagnoService.execute();
    }
    /**
     * 执行ping任务，回调延时结果
     * @param target ping目标 ，ip,URL
     * @param callback 回调
     */
    public void startPing(final PingTarget target, final Callback2<String> callback) {
        pingTask = new PingTask();
        pingTask.setListener(new PingTask.PingCallback() {
            @Override
            public void onPingResult(PingTarget result) {
                // A missing result or an empty delay is reported as an empty string, so the
                // callback always gets a non-null value.
                String value;
                if (result != null && result.getDelay() != null && !TextUtils.isEmpty(result.getDelay())) {
                    value = result.getDelay();
                } else {
                    value = "";
                }
                callback.onResult(value);
            }
        });
        // The listener is attached before start so that the result has somewhere to go.
        pingTask.start(target);
    }
    /**
     * 取消所有正在执行任务
     */
    public void cancelAll() {
        if (null != samplingTask) {
            samplingTask.cancel();
            samplingTask = null;
        }
        if (null != diagnoService) {
            diagnoService.stopNetDialogsis();
            diagnoService = null ;
        }
        if (null != traceRouteTask) {
            traceRouteTask.stopTask();
            traceRouteTask = null;
        }
        if (null != pingTask) {
            pingTask.cancelIfRunning();
            pingTask = null;
        }
    }
    /**
     * 上传检测到的采样结果
     * @param result result
     * @param userReason 采样类型
     */
    public void uploadResult(UploadSamplingNetworkInfo.SamplingResult result, String userReason) {
        // With no network, a toast is shown and nothing is built or sent; a null result after this
        // point returns without any message.
        if (!NetUtil.isNetworkAvailable(AppInfo.getContext())) {
            ToastUtil.getInstance().show(AppInfo.getContext().getString(R.string.net_err));
            return;
        }
        if (null == result) return;
        String SysVer = Build.VERSION.RELEASE;
        DisplayMetrics dm = AppInfo.getContext().getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Example: a 1080 by 1920 display gives "1080*1920".
        String resolvingPower = width + "*" + height;
        HashMap<String, String> map = new HashMap<>();
        map.put("type", userReason);              // 采样类型
        // The stored phone number defaults to an empty string when none is saved, and the cast
        // expects the stored value to be a String.
        map.put("uname", (String) SpUtil.get(AppInfo.getContext(), "UserPhoneNum", ""));
        map.put("clientVersion", "101");
        map.put("resolvingPower", resolvingPower);
        map.put("systemVersion", SysVer);
        map.put("networkType", result.getNetType());
        map.put("serIp", result.getServerIp());
        map.put("title", result.getTitle());
        map.put("resid", result.getResid());
        map.put("productCode", result.getProductCode());
        map.put("productName", result.getProductName());
        map.put("delayToServer", result.getServerDelay());       //到服务器的延时
        map.put("pingToServer", result.getServerPing());        //ping服务器的结果
        // Only this entry turns null into an empty string; the other result fields are put exactly
        // as returned.
        map.put("pingToTest",result.getTargetServerPing() == null ? "" : result.getTargetServerPing());
        map.put("packetLossToServer", result.getServerPacketLoss());     //到服务器的丢包率
        map.put("routeToServer", result.getTraceRoute());        // traceRoute
        map.put("pingToGateway", result.getGateWayPing());       //ping网关的结果
        map.put("packetLossToGateway", result.getGateWayPacketLoss());    //ping网关的丢包率
        // The signature is computed over every entry put so far, so it has to stay last: any entry
        // added after it would not be covered by auth.
        map.put("auth", SignUtil.sign(ParamSigner.join(map)));
        uploadCall = ApiFactory.getLogApi().uploadSamplingNetWork(map);
        uploadCall.enqueue(new Callback<UploadSamplingNetworkInfo>() {
            // Both the response and any failure are ignored, so the caller gets no word on whether
            // the upload arrived.
            @Override
            public void onResponse(Call<UploadSamplingNetworkInfo> call, Response<UploadSamplingNetworkInfo> response) {
            }

            @Override
            public void onFailure(Call<UploadSamplingNetworkInfo> call, Throwable t) {

            }
        });
    }
}
