/*
 * Finds and caches the list of usable servers (UsableIdc entries) by measuring each server's delay
 * and shares a single instance through getInstance. A run starts from startTest or
 * scheduleTestOnIdle and goes through checkIpChange, which looks up the client's IP and compares
 * it with cached IPs. It continues with fetchServerList, a signed request for the server list,
 * then runTests, where ServerDelayTester pings every server. It ends in selectUsableIdc, which
 * filters, ranks, caps and caches the list. The state and progress fields drive the StateListener,
 * which gets TESTING updates and is dropped after the one SUCCESS callback that carries the cached
 * list.
 */
package com.lornelia.cloud.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.widget.Toast;

import com.lornelia.cloud.bean.TestDelayServerData;
import com.lornelia.cloud.bean.TestServerInfo;
import com.lornelia.cloud.bean.UsableIdc;
import com.lornelia.cloud.mode.ApiFactory;
import com.lornelia.cloud.mode.IpLoader;
import com.lornelia.dlbaselib.util.ParamSigner;
import com.lornelia.dlbaselib.util.SignUtil;
import com.fennevia.util.Logger;
import com.fennevia.util.NetUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NetTestManager {

    private static NetTestManager instance ;

    /**
     * The state starts as IDLE, is TESTING during the IP lookup, list fetch or pings, and ends as
     * SUCCESS or FAILED. startTest retries from FAILED and reuses the cache from IDLE or SUCCESS.
     */
    public static final int STATE_IDLE = 1 ;// 初始状态
    public static final int STATE_TESTING = 2 ;// 测试中
    public static final int STATE_SUCCESS = 3 ;// 成功
    public static final int STATE_FAILED = 4;// 失败

    private int state = STATE_IDLE ;
    /**
     * Percent from 0 to 100, sent with TESTING. It is reset to 0 when a run starts and raised as
     * each server finishes in runTests.
     */
    private int progress = 0 ;

    private StateListener listener ;
    /**
     * Once true it stays cached, and isIpChanged rereads storage only while it is false.
     */
    private boolean ipChanged = false;

    /**
     * Reused across runs, so runTests cancels its earlier tasks before it dispatches new ones.
     */
    private ServerDelayTester delayTester;

    private ScheduledExecutorService executor ;

    public static interface StateListener{
        void onStateChanged(int state, int progress, List<UsableIdc> idcList);
    }

    private NetTestManager(){
        delayTester = new ServerDelayTester();
        executor  = new ScheduledThreadPoolExecutor(1);
    }

    public static NetTestManager getInstance(){
        if(instance==null){
            instance = new NetTestManager();
        }
        return instance;
    }

    /**
     * Stores fallback thresholds only when none are cached, so this never replaces thresholds
     * saved from a server response. selectUsableIdc falls back to the cached set when a response
     * lacks them.
     */
    public static void initDefaultParams(){
        if(AppCacheHelper.getDelayThreshold() == null) {
            TestDelayServerData.Extra delayExtra = new TestDelayServerData.Extra();
            TestDelayServerData.Level level = new TestDelayServerData.Level(30, 40, 67);
            TestDelayServerData.Level levelNet = new TestDelayServerData.Level(0, 0, 65);
            delayExtra.setDelay_param(level);
            delayExtra.setNetWork_param(levelNet);
            delayExtra.setMax_idc(5);
            AppCacheHelper.saveDelayThreshold(delayExtra);
        }
    }

    /**
     * Stops every ping task without touching state or listener. Cancelled tasks no longer report
     * to the listener set in runTests.
     */
    public void cancel(){
        if(delayTester!=null){
           delayTester.cancelAll();
        }
    }

    public boolean isIpChanged() {
        // A missing flag counts as changed, as does "1".
        if(!ipChanged){
            String ipFlag = AppCacheHelper.getString("UserIpChangedFlag_Key");
            ipChanged = TextUtils.isEmpty(ipFlag)||"1".equals(ipFlag);
        }
        return ipChanged;
    }

    public void setIpChanged(boolean ipChanged) {
        this.ipChanged = ipChanged;
        // Persisted as "1" or "0", so isIpChanged can read it back after the field is reset.
        AppCacheHelper.putString("UserIpChangedFlag_Key",this.ipChanged?"1":"0");
    }

    private void setState(int state){
        this.state = state ;
        if(listener!=null) {

            // SUCCESS ends a listener's life: it gets the cached usable list and is then cleared,
            // so the next startTest must pass a listener again. Every other state sends a null
            // list.
            if(this.state==STATE_SUCCESS) {
                listener.onStateChanged(this.state, progress, AppCacheHelper.getUsableIdc());
                listener = null ;
            }else{
                listener.onStateChanged(this.state,progress,null);
            }

        }
    }

    private int getState(){
        return state;
    }

    public void startTest(Context context,StateListener listener){
        this.listener = listener ;
        // From IDLE or SUCCESS with a cached list, the caller gets it at once with progress 100
        // and no new run. Only a missing cache starts a run.
        if(getState()==STATE_IDLE||getState()==STATE_SUCCESS) {
            List<UsableIdc> idcList = AppCacheHelper.getUsableIdc();
            if(idcList == null){
                checkIpChange(context);
            }else{
                if(listener!=null){
                    listener.onStateChanged(STATE_SUCCESS,100,idcList);
                }
                this.listener = null ;
            }

        }else if(getState()==STATE_FAILED){
            // A failed run is always retried from the IP lookup.
            checkIpChange(context);
        }else if(getState() == STATE_TESTING){
            // A run is already going, so the caller gets the current progress once. Later updates
            // reach this listener, because it replaced any earlier one at the top of this method.
            if(listener!=null) {
                listener.onStateChanged(getState(), progress, null);
            }
        }
    }

    /**
     * 空闲时延迟检测ip ping
     * @param context
     */
    public void scheduleTestOnIdle(final Context context ){
        // Skipped when there is no context, on a fast repeated click, or when no user is logged
        // in.
        if(context == null||ClickUtil.isFastClick()||!UserUtil.isLoggedIn()){
            return ;
        }
        // Looper.myQueue needs a Looper on the calling thread. The handler waits until that queue
        // is idle and then schedules the check one second later on the single-thread executor.
        // Returning false removes the handler after one run, and the check's first setState runs
        // on the executor thread.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                executor.schedule(new Runnable() {
                    @Override
                    public void run() {
                        checkIpChange(context);
                    }
                },1, TimeUnit.SECONDS) ;

                return false;
            }
        });
    }

    private void checkIpChange(final Context context){

        // Without network the check ends silently: state, progress and listener are untouched, so
        // a waiting listener gets no callback.
        if(context == null||!NetUtil.isNetworkAvailable(context)){
            return;
        }

        // Progress restarts at 0, and TESTING is announced before the asynchronous IP lookup.
        progress = 0 ;
        setState(STATE_TESTING);

        // 请求获取IP
        IpLoader.requestIp(context, new IpLoader.IpCallback() {
            @Override
            public void onResult(boolean isSuccess, String ip) {
                if (isSuccess) {
                    // 拿到ip，检查IP
                    List<String> ips = AppCacheHelper.getUserIpList();
                    // A known IP means earlier results still apply. A cached usable list is
                    // reused; without one, the list is fetched and tested again.
                    if (ips != null) {
                        // 找到缓存的相同的IP
                        for (String cacheIp : ips) {
                            if (ip.equals(cacheIp)) {
                                if (AppCacheHelper.getUsableIdc() == null) {
                                    fetchServerList(context);
                                    return ;
                                }
                                setState(STATE_SUCCESS);
                                Logger.log("testNetManager","old ip = new ip");
                                return ;
                            }
                        }
                    }

                    // A new IP is added to the cached IP list and flagged as changed before a full
                    // run starts.
                    Logger.log("testNetManager","new ip:"+ip);
                    AppCacheHelper.saveUserIp(ip);
                    setIpChanged(true);
                    fetchServerList(context);

                } else {
                    // 未获取到ip，直接从后台拿数据吧
                    setIpChanged(true);
                    // Without an IP, a change is assumed and the full run goes ahead.
                    fetchServerList(context);
                }
            }
        });

    }

    private void fetchServerList(final Context context){

        Map<String, String> params = new HashMap<>();
        // Members send their stored phone number as uname.
        if("member".equals(UserUtil.getUserType())){
            String mobile = (String) SpUtil.get(context,"UserPhoneNum","");
            params.put("uname", mobile);
        }
        // The signature covers only the parameters already in the map, so auth must be added last
        // and no parameter may be added after it.
        params.put("auth", SignUtil.sign(ParamSigner.join(params)));
        ApiFactory.getApi().getServerList(params).
                enqueue(new Callback<TestDelayServerData>() {
                    @Override
                    public void onResponse(Call<TestDelayServerData> call, Response<TestDelayServerData> response) {
                        // Only an HTTP success whose body also reports success goes on to pinging.
                        // Anything else, including a transport failure, ends as FAILED.
                        if(response.isSuccessful()&&response.body()!=null&&response.body().isSuccess()){
                            Logger.log("testNetManager","get idcList succ");
                            runTests(response.body());
                        }else{
                            Logger.log("testNetManager","get idcList err");
                            setState(STATE_FAILED);
                        }
                    }

                    @Override
                    public void onFailure(Call<TestDelayServerData> call, Throwable t) {
                        Logger.log("testNetManager","get idcList err");
                        setState(STATE_FAILED);
                    }
                });

    }

    public void runTests(final TestDelayServerData testServerData){

        Logger.log("testNetManager","prepareTestNet");

        // An empty list can't be tested and would make the division below throw, so it fails at
        // once.
        if(testServerData.getData() == null||testServerData.getData().size()==0){
            setState(STATE_FAILED);
            return ;
        }
        progress = 0;
        setState(STATE_TESTING);

        // Integer share per server. With 3 servers it is 33, so progress reads 33 and 66, and the
        // last result sets 100. Above 100 servers the share is 0.
        final int subProgress = 100/testServerData.getData().size();

        // Stops tasks from an earlier run so they can't add results to this run's list.
        delayTester.cancelAll();

        // Holds one result per server. The run completes when the size matches, so each dispatched
        // task must report exactly once.
        final List<TestServerInfo> testServerInfoList = new ArrayList<>(testServerData.getData().size()) ;
        delayTester.setListener(new ServerDelayTester.ServerTestListener() {
            @Override
            public void onServerTested(TestServerInfo serverInfo) {
                testServerInfoList.add(serverInfo);
                if(testServerInfoList.size()==testServerData.getData().size()){
                    Logger.log("testNetManager","test net complete");
                    progress = 100 ;
                    // The last result skips the TESTING update, and selectUsableIdc ends in
                    // SUCCESS or FAILED with progress 100.
                    selectUsableIdc(testServerInfoList, testServerData.getExtra());
                }else{
                    progress = progress+subProgress ;
                    setState(STATE_TESTING);
                }
            }
        });
        delayTester.startTests(testServerData.getData());
    }

    private void selectUsableIdc(List<TestServerInfo> testServerDataList, TestDelayServerData.Extra extra){


        // Raw results are cached before filtering, including servers whose ping failed.
        TestDelayServerData testDelayServerData = new TestDelayServerData();
        testDelayServerData.setData(testServerDataList);
        AppCacheHelper.saveTestDelayData(testDelayServerData);

        // Complete thresholds from the response replace the cached ones. An incomplete set falls
        // back to the cache, which may be null.
        if(extra == null|| extra.getDelay_param()==null||extra.getNetWork_param()==null){
            extra = AppCacheHelper.getDelayThreshold();
        }else{
            AppCacheHelper.saveDelayThreshold(extra);
        }

        List<UsableIdc> idcList = new ArrayList<>();

        if(extra != null&& extra.getDelay_param()!=null&&extra.getNetWork_param()!=null) {
            final int delayInferior = extra.getDelay_param().getInferior();
            final int netWorkInferior = extra.getNetWork_param().getInferior();
            // A zero upper limit ends the run as FAILED, and no usable list is saved.
            if(delayInferior == 0||netWorkInferior == 0){
                Logger.log("testNetManager","delayInferior == 0");
                setState(STATE_FAILED);
                return;
            }
            for (TestServerInfo testData : testServerDataList) {
                // An empty delay marks a server whose ping failed, so it is skipped.
                if (!TextUtils.isEmpty(testData.getDelay())) {

                    final int delay = Integer.parseInt(testData.getDelay());

                    // Servers over either upper limit are dropped. The rest get level 1 at or
                    // under the excellent threshold, level 2 at or under the medium one, and level
                    // 3 otherwise. With excellent 30 and medium 40, a delay of 35 gets level 2.
                    if(delay>delayInferior||testData.getNetFluctuate()>netWorkInferior){
                        continue;
                    }

                    int level = 3;

                    if(delay <= extra.getDelay_param().getExcellent()){

                        level = 1;

                    }else if(delay <= extra.getDelay_param().getMedium()){

                        level = 2;

                    }

                    // Fluctuation is truncated to int here.
                    UsableIdc idc = new UsableIdc(testData.getId(), delay,(int)testData.getNetFluctuate(), level);
                    idcList.add(idc);

                }
            }
        }

        if(idcList.size()>1){
            Collections.sort(idcList);
        }

        // With no thresholds at all, the list is empty and the cap defaults to 5.
        int maxIdcNum = extra==null?5:extra.getMax_idc();

        // Keeps the first max_idc entries after sorting. With 8 passing servers and max_idc 5, the
        // first 5 are saved.
        if(idcList.size()<=maxIdcNum) {
            AppCacheHelper.saveUsableIdc(idcList);
        }else{
            AppCacheHelper.saveUsableIdc(idcList.subList(0,maxIdcNum));
        }

        // SUCCESS is reached even when no server passed, and an empty list is saved.
        setState(STATE_SUCCESS);
        Logger.log("testNetManager","selectGoodIdc succ:"+idcList.size());
    }



    ////////////////////////////////////工具方法/////////////////////////////////////

    private void showToast(Context context,String message){
        // An empty or null message shows no toast.
        if(!TextUtils.isEmpty(message)){
            Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
        }
    }


    private String getString(Context context,int strId){
        Resources resources = context.getResources();
        return resources.getString(strId);
    }



}
