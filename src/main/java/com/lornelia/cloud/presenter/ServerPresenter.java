/*
 * Presenter for a server-selection screen with three flows. startTest fetches the server list,
 * copies each server's earlier delay from the cached list by id, then shows and caches the result.
 * saveServerList measures delays with a ServerDelayTester, advances a NetDelayDialog and passes
 * each result to the view; once all servers report, it saves the view's list into the cache and
 * asks the view to sort. testSingleServer asks the backend to switch to one server, and detach
 * cancels pending calls and tests and closes both dialogs.
 */
package com.lornelia.cloud.presenter;

import android.text.TextUtils;

import com.lornelia.cloud.App;
import com.lornelia.cloud.R;
import com.lornelia.cloud.bean.SimpleResult;
import com.lornelia.cloud.bean.TestDelayServerData;
import com.lornelia.cloud.bean.TestServerInfo;
import com.lornelia.cloud.contract.TestContract;
import com.lornelia.cloud.mode.ApiFactory;
import com.lornelia.cloud.util.AppCacheHelper;
import com.lornelia.cloud.util.ServerDelayTester;
import com.lornelia.cloud.util.SpUtil;
import com.lornelia.cloud.wiget.dialog.LoadingDialog;
import com.lornelia.cloud.wiget.dialog.NetDelayDialog;
import com.lornelia.dlbaselib.util.ParamSigner;
import com.lornelia.dlbaselib.util.SignUtil;
import com.fennevia.basemvp.BasePresenter;
import com.fennevia.util.Logger;
import com.fennevia.util.NetUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ServerPresenter extends BasePresenter<TestContract.ServerView> implements TestContract.ServerPresenter {
    /**
     * progressDialog and delayTester are created together on the first saveServerList call and
     * reused afterwards; both stay null until then.
     */
    private NetDelayDialog progressDialog;
    private ServerDelayTester delayTester;
    /**
     * Created in onAttached; testSingleServer and startTest show it, so onAttached has to run
     * before either of them.
     */
    private LoadingDialog loadingDialog;

    private Call<SimpleResult> changeServerCall;
    private Call<TestDelayServerData> serverListCall;
    @Override
    public void onAttached() {
        super.onAttached();
        loadingDialog = new LoadingDialog(view.getContext());
    }

    @Override
    public void testSingleServer(final TestServerInfo server) {
        // The network check comes before the null check, so an offline device shows the no-network
        // toast even for a null server.
        if (!NetUtil.isNetworkAvailable(view.getContext())) {
            view.showToast(getStringRes(R.string.no_net));
            return;
        }
        if (server == null) {
            view.showToast(getStringRes(R.string.change_server_err));
            return;
        }
        Map<String, String> params = new HashMap<>();
        String userPhoneNum = (String) SpUtil.get(view.getContext(), "UserPhoneNum", "");
        params.put("uname", userPhoneNum);
        params.put("idc_id", server.getId());
        // The signature covers uname and idc_id only; auth is appended after signing.
        String sign = ParamSigner.join(params);
        String auth = SignUtil.sign(sign);
        params.put("auth", auth);
        loadingDialog.show();
        changeServerCall = ApiFactory.getApi().changeServer(params);
        changeServerCall.enqueue(new Callback<SimpleResult>() {
            @Override
            public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
                // Both callbacks dismiss the loading dialog first, so it is closed after either a
                // reply or a failure.
                loadingDialog.dismiss();
                if (!response.isSuccessful() || response.body() == null) {
                    view.showToast(getStringRes(R.string.change_server_err));
                    return;
                }
                SimpleResult result = response.body();
                if (result.isSuccess()) {
                    // The view receives the chosen server's id only when the body reports success.
                    view.onServerChanged(server.getId());
                    view.showToast(getStringRes(R.string.change_server_succ));
                } else {
                    view.showToast(getStringRes(R.string.change_server_err));
                }
            }

            @Override
            public void onFailure(Call<SimpleResult> call, Throwable t) {
                loadingDialog.dismiss();
                view.showToast(getStringRes(R.string.net_timeOut));
            }
        });
    }

    @Override
    public void detach() {
        super.detach();
        // Each member may still be null or hidden if its flow never ran, hence the null and
        // isShowing checks before cancelling or dismissing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (changeServerCall != null) {
            changeServerCall.cancel();
        }
        if (serverListCall != null) {
            serverListCall.cancel();
        }
        if (delayTester != null) {
            delayTester.cancelAll();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void startTest() {
        Map<String, String> params = new HashMap<>();
        String userPhoneNum = (String) SpUtil.get(view.getContext(), "UserPhoneNum", "");
        params.put("uname", userPhoneNum);
        // trunk is sent, and signed, only when App.getEmptyString returns a non-empty value.
        if (!TextUtils.isEmpty(App.getEmptyString())) {
            params.put("trunk", App.getEmptyString());
        }
        String sign = ParamSigner.join(params);
        String auth = SignUtil.sign(sign);
        params.put("auth", auth);
        loadingDialog.show();
        serverListCall = ApiFactory.getApi().getServerList(params);
        serverListCall.enqueue(new Callback<TestDelayServerData>() {
            @Override
            public void onResponse(Call<TestDelayServerData> call, Response<TestDelayServerData> response) {
                loadingDialog.dismiss();
                if (!response.isSuccessful() || response.body() == null) {
                    view.showToast(getStringRes(R.string.server_err));
                    return;
                }
                TestDelayServerData body = response.body();
                boolean success = body.isSuccess();
                if (success) {
                    mergeDelays(body);
                } else {
                    view.showToast(body.getMsg());
                }
            }

            // Copies the delays measured earlier from the cached list onto the fresh server list
            private void mergeDelays(TestDelayServerData body) {
                // A reply without a data list is neither shown nor cached.
                if (body.getData() != null) {
                    TestDelayServerData oldData = AppCacheHelper.getTestDelayData();
                    if (oldData != null && oldData.getData() != null) {
                        for (TestServerInfo info : body.getData()) {
                            if (info == null || TextUtils.isEmpty(info.getId())) {
                                continue;
                            }
                            // Scans the old list from the end and removes the entry it matches, so
                            // each old entry serves at most one new server. New servers with no
                            // match, or with no id, keep the delay from the reply. Example: new
                            // ids [a, b] against old [b=30, a=12] give a=12 and b=30 and leave the
                            // old list empty.
                            for (int j = oldData.getData().size() - 1; j >= 0; j--) {
                                TestServerInfo old = oldData.getData().get(j);
                                if (old != null && info.getId().equals(old.getId())) {
                                    info.setDelay(old.getDelay());
                                    oldData.getData().remove(j);
                                    break;
                                }
                            }
                        }
                    }
                    // The merged list is shown and then saved as the new cached delay data, even
                    // when no old data existed.
                    view.showDelayResult(body);
                    AppCacheHelper.saveTestDelayData(body);
                }
            }

            @Override
            public void onFailure(Call<TestDelayServerData> call, Throwable t) {
                loadingDialog.dismiss();
                view.showToast(getStringRes(R.string.net_timeOut));
            }
        });
    }

    @Override
    public void saveServerList(List<TestServerInfo> list) {
        // A null or empty list starts no test and shows no dialog.
        if(list == null || list.size() == 0){
            return;
        }

        final int total = list.size();
        if(delayTester == null) {
            delayTester = new ServerDelayTester();
            progressDialog = new NetDelayDialog(view.getContext());
        }

        // A new listener is set on every call with its own count starting at 0, so progress
        // restarts for each run.
        delayTester.resetServers(list);
        delayTester.setListener(new ServerDelayTester.ServerTestListener() {
            int count = 0;
            @Override
            public void onServerTested(TestServerInfo info) {
                // A null info is ignored and does not count toward completion.
                if(info != null){
                    Logger.debug("lumi","delay"+info.getDelay());
                    count++;
                    // Integer division: with 3 servers step is 33 and the last result gives 99,
                    // not 100, so count == total is what ends the run; with more than 100 servers
                    // step is 0 and progress stays 0.
                    int step = 100/total;
                    final int progress = count*step;
                    progressDialog.setProgress(progress);
                    ServerPresenter.this.view.showServerInfo(info.getId(),info.getDelay());
                    if(progress == 100 || count == total){
                        progressDialog.dismiss();
                        TestDelayServerData testDelayData = AppCacheHelper.getTestDelayData();
                        if(testDelayData != null){
                            // The cache is updated only if delay data was cached before; the list
                            // written is the view's current list, not the tester's.
                            testDelayData.setData(view.getServerList());
                            AppCacheHelper.saveTestDelayData(testDelayData);
                        }
                        view.sortServerList();
                    }
                }
            }
        });

        delayTester.dispatchTasks();

        progressDialog.setListener(new NetDelayDialog.OnNetDelayCancelListener() {
            @Override
            public void onCancelClicked() {
                // Cancelling stops the tester but does not dismiss the dialog or call sortServerList
                // here.
                delayTester.cancelAll();
            }
        });
        progressDialog.show();
    }
}
