/*
 * Runs the "mine" tab screen. On bind it first shows cached user info and banners, then requests
 * fresh user info, the share-reward flag and banners, and sends each result to the view through
 * callbacks that also refresh the cache. The view is held strongly only from construction until
 * bind. After that it is held through a weak reference, so an unbound or collected view just stops
 * getting updates while caching goes on. The class also opens this package's store page and
 * uploads signed feedback parameters.
 */
package com.lornelia.cloud.app.home.minetab;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.lornelia.cloud.R;
import com.lornelia.cloud.api.callback.FinishCallback;
import com.lornelia.cloud.api.callback.UserInfoUpdateCallback;
import com.lornelia.cloud.api.request.ShareRewardRequest;
import com.lornelia.cloud.api.userinfo.UserInfoApi;
import com.lornelia.cloud.bean.SimpleResult;
import com.lornelia.cloud.bean.UserInfo;
import com.lornelia.cloud.core.mvp.BaseView;
import com.lornelia.cloud.mode.ApiFactory;
import com.lornelia.cloud.mode.BannerLoader;
import com.lornelia.cloud.mode.callback.BannerCallback;
import com.lornelia.cloud.receiver.AppBroadCastReceiver;
import com.lornelia.cloud.util.AppCacheHelper;
import com.lornelia.cloud.util.SpUtil;
import com.lornelia.cloud.util.UserUtil;
import com.lornelia.dlbaselib.util.ParamSigner;
import com.lornelia.dlbaselib.util.SignUtil;
import com.lornelia.gamestream.core.utils.ToastUtil;
import com.fennevia.util.NetUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MineTabPresenter implements MineTabContract.Presenter {

    /**
     * Null until bind runs, so getView and the view checks depend on bind having been called
     * first.
     */
    private WeakReference<MineTabContract.View> viewRef;

    private FinishCallback vipCallback;
    private UserInfoUpdateCallback userInfoCallback;
    private BannerCallback bannerCallback;

    private ShareRewardRequest serverApi;
    /**
     * Strong reference kept only from construction until bind, which moves it into viewRef and
     * clears this field.
     */
    private MineTabContract.View view;
    private UserInfoApi userInfoApi;




    /**
     * Registers with the view but starts no loading; nothing is fetched or shown until bind is
     * called.
     */
    public MineTabPresenter(MineTabContract.View view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public BaseView getView() {
        // Returns null once unbind has cleared the reference or the view has been collected.
        return viewRef.get();
    }

    @Override
    public void bind()   {
        // The weak reference and callbacks must exist before loadCachedData and refreshAll run,
        // because those check isViewAttached and hand the callbacks to the requests.
        viewRef = new WeakReference<>(this.view);
        this.view = null;
        initCallbacks();
        serverApi = new ShareRewardRequest();
        userInfoApi = new UserInfoApi();
        loadCachedData();
        refreshAll();
    }


    @Override
    public void unbind() {
        if (viewRef != null) {
            // Clearing makes isViewAttached false, so responses that arrive later skip the view,
            // though user info and banners are still saved to the cache.
            viewRef.clear();
        }
    }

    private void initCallbacks() {
        vipCallback = new FinishCallback() {
            @Override
            public void onResult(boolean flag) {
                if (isViewAttached()) {
                    viewRef.get().showSuccessFlag(flag);
                }
            }

            @Override
            public void onFinish() {
            }
        };

        userInfoCallback = new UserInfoUpdateCallback() {
            @Override
            public void onUserInfo(UserInfo info) {
                if (isViewAttached()) {
                    viewRef.get().showUserInfo(info);
                }
                // Saved whether or not a view is attached, so the next loadCachedData shows the
                // latest data.
                AppCacheHelper.saveUserInfo(info);
            }

            @Override
            public void onResult(boolean flag, boolean isShowToast, String hint) {
                // The flag is ignored; the hint is shown only when a view is attached and
                // isShowToast is true.
                if (isViewAttached()) {
                    if (isShowToast)
                        viewRef.get().showError(hint);
                }
            }
        };

        bannerCallback = new BannerCallback() {
            @Override
            public void onResult(Object o) {

            }

            @Override
            public void onSuccess(List data) {
                if (isViewAttached()) {
                    viewRef.get().showBanners(data);
                }
                // Stored under the same key that loadCachedData reads back.
                AppCacheHelper.saveBannerList(data, "key_mine_banner");
            }

            @Override
            public void onError(String message) {
                if (isViewAttached()) {
                    viewRef.get().showError(message);
                }
            }
        };
    }

    @Override
    public void loadCachedData() {
        if (isViewAttached()) {
            // Cached user info is shown only for the "member" user type, while cached banners are
            // always shown.
            if ("member".equals(UserUtil.getUserType())) {
                viewRef.get().showUserInfo(AppCacheHelper.getUserInfo());
            }
            viewRef.get().showBanners(AppCacheHelper.getBannerList("key_mine_banner"));
        }
    }

    @Override
    public void openMarket(boolean isDeft) {
        if (isViewAttached()) {
            try {
                // Any failure to open the store page is caught below, and a toast appears only
                // when isDeft is true.
                Uri uri = Uri.parse("market://details?id="+viewRef.get().getContext().getPackageName());
                Intent intent = new Intent("android.intent.action.VIEW",uri);
                // Lets startActivity work when the view's context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                viewRef.get().getContext().startActivity(intent);
            } catch (Exception e) {
                if(isDeft)
                    Toast.makeText(viewRef.get().getContext(), viewRef.get().getContext().getResources().getString(R.string.no_market), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void submitFeedback(Context context, int i, String s) {
        // When offline, a toast is shown and nothing is sent; the server's reply and failures are
        // both ignored.
        if (!NetUtil.isNetworkAvailable(viewRef.get().getContext())) {
            ToastUtil.getInstance().show(viewRef.get().getContext().getResources().getString(R.string.net_err));
            return;
        }
        ApiFactory.getLogApi().uploadFeedback(buildFeedbackParams(i, s,context)).enqueue(new Callback<SimpleResult>() {
            @Override
            public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {

            }

            @Override
            public void onFailure(Call<SimpleResult> call, Throwable t) {

            }
        });
    }

    @Override
    public void loadUserInfo() {
        if (isViewAttached()) {
            String phoneNum = (String) SpUtil.get(viewRef.get().getContext(), "UserPhoneNum", "");
            String psw = (String) SpUtil.get(viewRef.get().getContext(), "UserPsw", "");
            // Each stored value falls back to an empty string when absent, and the three are
            // passed unchanged to the request.
            String token = (String) SpUtil.get(viewRef.get().getContext(), "check_login_token_key", "");
            userInfoApi.fetchUserInfo(phoneNum, psw, token, userInfoCallback);
        }
    }

    @Override
    public void loadVipInfo() {
        serverApi.requestShareReward(vipCallback);
    }

    @Override
    public void loadBanners() {
        BannerLoader.loadBanners("mine", "1", "", bannerCallback);
    }

    @Override
    public void refreshAll() {
        loadUserInfo();
        loadVipInfo();
        loadBanners();
    }

    private Map<String,String> buildFeedbackParams(int evaluateLevel, String evaluateInfo, Context context) {
        Map<String,String> map = new HashMap<>();
        map.put("uname", (String) SpUtil.get(context, "UserPhoneNum",""));
        map.put("productCode", "");
        map.put("productName", "");
        map.put("serIp", "");
        map.put("dataDelay", "0");
        // These session fields are added, all with fixed placeholder values, only when
        // quitSessionResponse is non-null.
        if (AppBroadCastReceiver.quitSessionResponse != null) {
            map.put("idcId", "0");
            map.put("idcTitle", "");
            map.put("serverId", "0");
            map.put("startTime", "");
            map.put("endTime", "");
        }

        // Every entry must be put before the auth entry, because the signature covers only what
        // the map holds at that point; level 4 becomes "4".
        map.put("evaluateLevel", evaluateLevel + "");
        map.put("evaluateInfo", evaluateInfo);
        map.put("type", "2");

        // signature over all parameters collected above
        map.put("auth", SignUtil.sign(ParamSigner.join(map)));
        return map;
    }

    private boolean isViewAttached() {
        // True only after bind, before unbind, and while the view has not been collected.
        return viewRef != null && viewRef.get() != null;
    }
}
