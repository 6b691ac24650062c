/*
 * Runs a one-shot network measurement for the server address passed in the start extras, then
 * uploads the combined result once. onStartCommand fills a SamplingResult with the request's
 * identifiers, and startDiagnosis starts parallel probes through NetworkDiagnoser along with a
 * 30-tick countdown. The probes are a traceroute, a port delay, and ping sampling of the server,
 * an optional test server and the Wi-Fi gateway. Each probe callback writes its fields into the
 * shared samplingResult and calls checkAndReport. checkAndReport uploads only when all seven
 * measured fields are non-null, then cancels the timer and stops the service. If the countdown
 * ends first, onFinish cancels the probes and nothing is uploaded.
 */
package com.lornelia.cloud.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lornelia.base.components.AppInfo;
import com.lornelia.cloud.bean.UploadSamplingNetworkInfo.SamplingResult;
import com.lornelia.cloud.core.Callback2;
import com.lornelia.cloud.core.PairCallback;
import com.lornelia.cloud.util.CountdownTimer;
import com.lornelia.cloud.util.PingTask;
import com.lornelia.cloud.util.network.NetworkDiagnoser;
import com.netease.LDNetDiagnoService.LDNetDiagnoListener;
import com.netease.LDNetDiagnoService.LDNetUtil;
import com.fennevia.util.Logger;

/**
 * 用来测试服务器及网关 ip 的
 */
public class DLNetWorkSamplingService extends Service implements CountdownTimer.TimerListener {

    private String logTag = DLNetWorkSamplingService.class.getSimpleName();
    //网络探测工具
    private NetworkDiagnoser netDiagnoser;
    /**
     * Guards against overlapping runs: it is set after the probes start and cleared in
     * stopDiagnosis only when a diagnoser existed.
     */
    private boolean running = false;
    //上传结果容器
    private SamplingResult samplingResult;

    public static final String EXTRA_SERVICE_REGION = "ServicRegion";
    //产品编号
    public static final String EXTRA_PRODUCT_CODE = "productCode";
    //产品名
    public static final String EXTRA_PRODUCT_NAME = "productName";
    public static final String EXTRA_RES_ID = "ResId";
    public static final String EXTRA_IP_ADDRESS = "IpAddress";
    //测速端口
    public static final String EXTRA_PORT = "port";
    //测试服务器ip
    public static final String EXTRA_TEST_SERVER_IP = "testServerIp";

    //30s倒计时
    private CountdownTimer timer;

    /**
     * Last derived network type code, kept across calls, so an "UNKNOWN" reading leaves the
     * previous value, or "" if none has been set yet.
     */
    private String netType = "";
    /**
     * 启动 sevice的方法
     **/
    public static void start(Context context, Bundle extras) {
        // Extras are optional here, but onStartCommand ignores the start unless they carry a
        // non-empty EXTRA_IP_ADDRESS.
        Intent intent = new Intent(context, DLNetWorkSamplingService.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Every exit returns START_NOT_STICKY, so the system does not recreate the service with a
        // null intent after killing it.
        if (intent == null || intent.getExtras() == null) {
            return START_NOT_STICKY;
        }

        //已在采集中则不重复启动
        if (running) {
            return START_NOT_STICKY;
        }

        String ipAddress = intent.getExtras().getString(EXTRA_IP_ADDRESS);//服务器ip
        String testServerIp = intent.getExtras().getString(EXTRA_TEST_SERVER_IP);//测试ip
        if (ipAddress == null || TextUtils.isEmpty(ipAddress)) {
            return START_NOT_STICKY;
        }
        //上传容器实例化
        samplingResult = new SamplingResult();
        // Absent text extras become "", so these four uploaded fields are never null.
        samplingResult.setTitle(intent.getExtras().getString(EXTRA_SERVICE_REGION) == null ? "" : intent.getExtras().getString(EXTRA_SERVICE_REGION));
        samplingResult.setResid(intent.getExtras().getString(EXTRA_RES_ID) == null ? "" : intent.getExtras().getString(EXTRA_RES_ID));
        samplingResult.setProductCode(intent.getExtras().getString(EXTRA_PRODUCT_CODE) == null ? "":intent.getExtras().getString(EXTRA_PRODUCT_CODE));
        samplingResult.setProductName(intent.getExtras().getString(EXTRA_PRODUCT_NAME) == null ? "":intent.getExtras().getString(EXTRA_PRODUCT_NAME) );
        samplingResult.setServerIp(ipAddress);
        // An empty test server ip leaves the target field unset, which makes startDiagnosis write
        // "-1" instead of sampling.
        if (!TextUtils.isEmpty(testServerIp)){
            samplingResult.setTargetServerIp(testServerIp);
        }
        startDiagnosis(ipAddress, intent.getExtras().getString(EXTRA_PORT));
        running = true;
        return START_NOT_STICKY;
    }

    /**
     * All probes share samplingResult and report through checkAndReport, so callbacks may arrive
     * in any order; the gate there waits for every field.
     */
    private void startDiagnosis(String ipAddress, String port) {

        Logger.debug(logTag,"");

        // An existing diagnoser is reused, but stopDiagnosis nulls it, so each finished run gets a
        // new one.
        if (netDiagnoser == null) {
            netDiagnoser = new NetworkDiagnoser();
        }
        // The countdown's onFinish ends the run if some probe never reports back.
        timer = new CountdownTimer(30, this);
        timer.start();

        //有测试服务器ip时对其采样
        if (!TextUtils.isEmpty(samplingResult.getTargetServerIp())){
            netDiagnoser.startSampling(samplingResult.getTargetServerIp(), "5", new PairCallback<String, String>() {
                @Override
                public void onResult(String key, String value) {
                    samplingResult.setTargetServerPing(key);
                    checkAndReport(samplingResult);
                }
            });
        }else {
            // "-1" is non-null, so checkAndReport stops waiting on the test-server field when
            // there is no test server.
            samplingResult.setTargetServerPing("-1");
        }

        // Only OnNetDiagnoFinished counts; intermediate traceroute updates are ignored, and the
        // full log becomes the trace field.
        netDiagnoser.startPingDiagnosis(ipAddress, new LDNetDiagnoListener() {
            @Override
            public void OnNetDiagnoFinished(String log) {
                samplingResult.setTraceRoute(log);
                checkAndReport(samplingResult);
            }

            @Override
            public void OnNetDiagnoUpdated(String log) {
            }
        });

        netDiagnoser.startPing(new PingTask.PingTarget(ipAddress, port), new Callback2<String>() {
            @Override
            public void onResult(String key) {
                samplingResult.setServerDelay(key);
                checkAndReport(samplingResult);
            }
        });

        // The sampling callback delivers ping as key and packet loss as value; the same "5" is
        // passed for every sampled target.
        netDiagnoser.startSampling(ipAddress, "5", new PairCallback<String, String>() {
            @Override
            public void onResult(String key, String value) {
                samplingResult.setServerPing(key);
                samplingResult.setServerPacketLoss(value);
                checkAndReport(samplingResult);
            }
        });
        //gatewayIP需上传
        String gateWayIp = pingGateway(AppInfo.getContext());
        // Off Wi-Fi, pingGateway returns "", so both gateway fields are set to "", which
        // checkAndReport accepts as present, and no gateway probe runs.
        if (gateWayIp == null || TextUtils.isEmpty(gateWayIp)) {
            samplingResult.setGateWayPacketLoss("");
            samplingResult.setGateWayPing("");
        }else{
            netDiagnoser.startSampling(gateWayIp, "5", new PairCallback<String, String>() {
                @Override
                public void onResult(String key, String value) {
                    samplingResult.setGateWayPing(key);
                    samplingResult.setGateWayPacketLoss(value);
                    checkAndReport(samplingResult);
                }
            });

        }
    }
    public String pingGateway(Context context){
        // Only a Wi-Fi connection yields a gateway address; any other type reported by LDNetUtil
        // returns "".
        if("WIFI".equals(LDNetUtil.getNetWorkType(context))){
            return LDNetUtil.pingGateWayInWifi(context);
        }
        return "";
    }
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTick(int remainingSeconds) {

    }
    @Override
    public void onFinish() {
        Logger.debug(logTag,"");
        // Countdown expiry cancels outstanding probes without calling uploadResult, so partial
        // data in samplingResult is dropped.
        stopDiagnosis();
    }

    private void stopDiagnosis() {
        Logger.debug(logTag,"");
        // running is reset only inside this branch, so a call after the diagnoser is already
        // cleared changes nothing.
        if (netDiagnoser != null){
            netDiagnoser.cancelAll();
            netDiagnoser = null;
            running = false;
        }
    }

    private void checkAndReport(SamplingResult samplingResult) {
        String testServerPing = samplingResult.getTargetServerPing();
        String ping = samplingResult.getServerPing();
        String pingLossRate = samplingResult.getServerPacketLoss();
        String delay = samplingResult.getServerDelay();

        //网关丢包率
        String gatePacketLossRate = samplingResult.getGateWayPacketLoss();
        //网关ping
        String gatePing = samplingResult.getGateWayPing();
        //traceroute

        String trace = samplingResult.getTraceRoute();
        // The network type is re-read on every call: "WIFI" maps to "2", and any other type except
        // "UNKNOWN" maps to "1".
        String type = LDNetUtil.getNetWorkType(AppInfo.getContext());
        if (type.equals("WIFI")){
            netType = "2";
        }else if (!type.equals("UNKNOWN")){
            netType = "1";
        }

        samplingResult.setNetType(netType);

        // Each field starts null and is filled by its own callback or by a default in
        // startDiagnosis, so the upload happens when the last one arrives. For example, on mobile
        // data with no test server, the gateway fields and target ping are set up front, leaving
        // trace, delay and server ping/loss to come back.
        if (null == ping || null == pingLossRate|| null == delay || null == gatePacketLossRate || null == gatePing || null == trace || testServerPing == null){
            return;
        }
        Logger.debug(logTag,"---- 数据采集成功 ---->"+samplingResult.toString());
        //上传数据
        if (netDiagnoser != null) {
            netDiagnoser.uploadResult(samplingResult,"1");
        }
        //关闭定时器
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        stopDiagnosis();
        stopSelf();
    }
    @Override
    public void onDestroy() {
        Logger.debug(logTag,"---- Service OnDestroy ---->");
        // Cancelling here covers a destroy that comes before checkAndReport or onFinish released
        // the timer.
        if (timer != null){
            timer.cancel();
            timer = null;
        }

        super.onDestroy();
    }
}
