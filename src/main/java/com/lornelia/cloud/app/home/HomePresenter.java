/*
 * Presenter for the home screen. bind() swaps the constructor's strong view reference for a weak
 * one, builds the tab list and pager adapter, creates the banner callbacks and asks for storage
 * permission, so bind() must run before the other methods. Later calls from the screen read the
 * view through weakView, mostly after an isViewAttached() check, and push results back to it.
 * Several methods also send signed, fire-and-forget requests through ApiFactory. A granted storage
 * permission leads on to a phone-state request, and the two prompt dialogs are built on first use
 * and then reused.
 */
package com.lornelia.cloud.app.home;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import com.lornelia.base.io.DLFailLog;
import com.lornelia.base.util.GsonHelper;
import com.lornelia.cloud.R;
import com.lornelia.cloud.api.callback.IntResultCallback;
import com.lornelia.cloud.api.request.NoviceGuideRequest;
import com.lornelia.cloud.bean.BannerInfo;
import com.lornelia.cloud.bean.LogAdInfo;
import com.lornelia.cloud.bean.SimpleResult;
import com.lornelia.cloud.core.base.BaseImmersionFragment;
import com.lornelia.cloud.core.mvp.BaseView;
import com.lornelia.cloud.logging.LogApi;
import com.lornelia.cloud.logging.callback.LogCallback;
import com.lornelia.cloud.mode.ApiFactory;
import com.lornelia.cloud.mode.BannerLoader;
import com.lornelia.cloud.mode.LoginMode;
import com.lornelia.cloud.mode.callback.BannerCallback;
import com.lornelia.cloud.util.AppCacheHelper;
import com.lornelia.cloud.util.AppUpdater;
import com.lornelia.cloud.util.SpUtil;
import com.lornelia.cloud.util.UserUtil;
import com.lornelia.cloud.util.addialog.bean.AdInfo;
import com.lornelia.dlbaselib.util.ParamSigner;
import com.lornelia.dlbaselib.util.SignUtil;
import com.lornelia.gamestream.core.ui.dialog.prompt.PromptDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennevia.util.DateFormatter;
import com.fennevia.util.Logger;
import com.fennevia.util.NetUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomePresenter implements HomeContract.Presenter {
    /**
     * Created in bind() and null before it; most methods read the view only through this field.
     */
    private WeakReference<HomeContract.View2> weakView;
    /**
     * Both permissions are requested together, but hasStoragePermission() checks only the write
     * permission at index 1.
     */
    private static final String STORAGE_PERMISSIONS[] =
            {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] PHONE_PERMISSIONS = new String[]{Manifest.permission.READ_PHONE_STATE};
    /**
     * Only this code is handled in onRequestPermissionsResult; results for
     * REQUEST_CODE_PHONE_STATE fall through to the default branch.
     */
    private static final int REQUEST_CODE_STORAGE = 50;
    private static final int REQUEST_CODE_PHONE_STATE = 82;

    /**
     * Holds the view only between the constructor and bind(), which sets it to null.
     */
    private HomeContract.View2 view;
    private FragmentManager fragmentManager;
    private HomeViewPagerAdapter tabAdapter;
    /**
     * Both prompts are built on first use and reused, so repeated denials show the same dialog
     * instance.
     */
    private PromptDialog storagePrompt;
    private PromptDialog settingPrompt;
    private ArrayList<HomeTabInfo> tabs;
    private NoviceGuideRequest bannerApi;
    private IntResultCallback bannerRequestCallback;
    private BannerCallback bannerCallback;

    /**
     * Only a strong reference is stored here; the weak reference used everywhere else is created
     * in bind(), so getView() returns null until bind() has run.
     */
    public HomePresenter(@NonNull HomeContract.View2 view, FragmentManager fragmentManager) {
        this.view = view;
        this.fragmentManager = fragmentManager;
        this.view.setPresenter(this);
    }

    /**
     * Valid only after bind(), because weakView is null until then.
     */
    @Override
    public BaseView getView() {
        return weakView.get();
    }

    @Override
    public void bind() {
        // After the next line the presenter keeps no strong reference, so the view can be
        // collected while requests are still in flight.
        weakView = new WeakReference<>(view);
        view = null;
        // buildTabs() reads the context through weakView, so it has to run after the weak
        // reference is set.
        tabs = buildTabs();
        tabAdapter = new HomeViewPagerAdapter(fragmentManager, tabs);
        if (isViewAttached()) {
            weakView.get().setAdapter(tabAdapter);
            weakView.get().initBottomBar();
        }
        bannerApi = new NoviceGuideRequest();
        // The callbacks must exist before loadHomeBoxBanners() or loadNoviceGuide() pass them to
        // their loaders.
        initCallbacks();
        checkPermissions();
    }

    private void checkPermissions() {
        // Runtime permission checks apply only from API 23 (Android M); on older versions these
        // permissions are granted at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasStoragePermission()) {
                requestStoragePermission();
            }
        }
    }

    private boolean isViewAttached() {
        return weakView != null && weakView.get() != null;
    }

    /**
     * List order fixes the pager positions: 0 is home and 1 is found. A member gets a third tab,
     * "mine", at index 2; any other user type gets only two tabs.
     */
    private ArrayList<HomeTabInfo> buildTabs() {
        ArrayList<HomeTabInfo> tabs = new ArrayList<>();
        tabs.add(new HomeTabInfo(weakView.get().getContext().getResources().getString(R.string.tab_home_title), R.mipmap.tab_icon_home, R.mipmap.tab_icon_home_press));
        tabs.add(new HomeTabInfo(weakView.get().getContext().getResources().getString(R.string.tab_found_title), R.mipmap.tab_icon_find, R.mipmap.tab_icon_find_press));
        // 游客登录时无法展开「我的」 Tab（强限制代码）
        if ("member".equals(UserUtil.getUserType())) {
            tabs.add(new HomeTabInfo(weakView.get().getContext().getResources().getString(R.string.tab_mine_title), R.mipmap.tab_icon_mine, R.mipmap.tab_icon_mine_press));
        }
        return tabs;
    }

    private void initCallbacks() {
        // Only onSuccess acts; errors and raw results are ignored, so a failed load leaves the
        // current banners as they are.
        bannerCallback = new BannerCallback() {
            @Override
            public void onError(String error) {

            }

            @Override
            public void onSuccess(List list) {
                // The cache is only read here; nothing in this callback writes the new list to it.
                List<BannerInfo.BannerInfoDetial> dataBanner = AppCacheHelper.getBannerList("key_home_box_banner_info");
                if (dataBanner != null) {

                    // 数据有变化时重置展示时间并展示新数据，否则展示缓存数据
                    if (!SignUtil.sign(GsonHelper.getGson().toJson(dataBanner)).equals(
                            SignUtil.sign(GsonHelper.getGson().toJson(list)))) {
                        AppCacheHelper.putString("key_home_box_banner_showed_time", "");
                        if (isViewAttached()) {
                            weakView.get().showBanners(list);
                        }
                    } else {
                        if (isViewAttached()) {
                            weakView.get().showBanners(AppCacheHelper.getBannerList("key_home_box_banner_info"));
                        }
                    }
                } else {
                    // When nothing is cached, the fresh list is always shown.
                    if (isViewAttached()) {
                        weakView.get().showBanners(list);
                    }
                }


            }

            @Override
            public void onResult(Object o) {

            }
        };

        // Status 0 hides the banner area and any other status shows it; onResult always shows it,
        // whatever the result.
        bannerRequestCallback = new IntResultCallback() {
            @Override
            public void onMessages(int status, String... datas) {
                if (status == 0) {
                    if (isViewAttached()) {
                        weakView.get().setBannerVisibility(View.GONE);
                    }
                } else {
                    if (isViewAttached()) {
                        weakView.get().setBannerVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onResult(int status, boolean result, String message) {
                if (isViewAttached()) {
                    weakView.get().setBannerVisibility(View.VISIBLE);
                }
            }
        };

    }

    @Override
    public void dismissPrompt() {
        // Closes the settings prompt only once the permission is actually held, for example when
        // the user comes back from the settings screen.
        if (settingPrompt != null && settingPrompt.isShowing() && hasStoragePermission()) {
            settingPrompt.dismiss();
        }
    }

    @Override
    public List<HomeTabInfo> getTabs() {
        return tabs;
    }

    @Override
    public BaseImmersionFragment getFragment(int position) {
        // Returns null until bind() has created the adapter.
        return tabAdapter != null ? tabAdapter.getFragmentAt(position) : null;
    }

    @Override
    public void unbind() {

    }

    @Override
    public void deleteMessages(Context mContext) {
        // Signs the params before auth is added, so auth covers only username; the server's reply
        // is ignored.
        HashMap<String, String> params = new HashMap<>(2);
        params.put("username", (String) SpUtil.get(mContext, "UserPhoneNum", ""));
        String sig = SignUtil.sign(ParamSigner.join(params));
        params.put("auth", sig);
        ApiFactory.getYunApi().delMsg(params).enqueue(new Callback<SimpleResult>() {
            @Override
            public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {

            }

            @Override
            public void onFailure(Call<SimpleResult> call, Throwable t) {

            }
        });
    }

    @Override
    public void loadHomeBoxBanners() {
        // Results arrive at bannerCallback, which bind() sets up.
        BannerLoader.loadBanners("index", "3", "", bannerCallback);
    }

    @Override
    public void reportAdClicks(List<AdInfo> data) {
        // A null list sends nothing, but an empty list still posts "[]".
        if (data == null) {
            return;
        }
        // Only members with an attached view send their stored phone number; everyone else is
        // logged with an empty string.
        String phone = "member".equals(UserUtil.getUserType()) && isViewAttached() ? ((String) SpUtil.get(weakView.get().getContext(), "UserPhoneNum", "")) : "";
        List<LogAdInfo> list = new ArrayList<>(data.size());
        for (int i = 0; i < data.size(); i++) {
            AdInfo adInfo = data.get(i);
            // Each ad is mapped in order; for example, two ads with only the first clicked give
            // clicked flags 1 and 0.
            list.add(new LogAdInfo(adInfo.isClicked() ? 1 : 0, adInfo.getTitle(), phone, adInfo.getUrl()));
        }

        // Same scheme as deleteMessages: the signature over the joined data param is added
        // afterwards as auth.
        HashMap<String, String> params = new HashMap<>(2);
        String json = new Gson().toJson(list);
        params.put("data", json);
        String sign = SignUtil.sign(ParamSigner.join(params));
        params.put("auth", sign);
        ApiFactory.getAdLogApi().logAdClicked(params).enqueue(new Callback<SimpleResult>() {
            @Override
            public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {

            }

            @Override
            public void onFailure(Call<SimpleResult> call, Throwable t) {

            }
        });
    }

    @Override
    public void onStart() {
        // Sends a login log tagged "2"; success and failure are both ignored.
        LogApi.getInstance().logLogin("2", new LogCallback() {
            @Override
            public void onSuccess(SimpleResult result) {
            }

            @Override
            public void onFail(DLFailLog dlFailLog) {

            }
        });

        // Only in non-debug builds, and only when an error is stored, is it reported 10000 ms (10
        // seconds) later on the Timer's own background thread, not the UI thread.
        if (!Logger.isDebug() && !TextUtils.isEmpty(AppCacheHelper.getError())) {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    reportAbnormalStatus();
                }
            }, 10000);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull final int[] grantResults) {
        int permissionSize = grantResults.length;
        switch (requestCode) {
            case REQUEST_CODE_STORAGE:
                // The inner break leaves only this loop. For example, with results [GRANTED,
                // DENIED] the prompt is handled at i = 1, and then the code goes on to the
                // hasStoragePermission() check below.
                for (int i = 0; i < permissionSize; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        if (isViewAttached()) {
                            // The platform returns true here when the user denied without choosing
                            // "don't ask again", so the in-app prompt can ask again; false leads
                            // to the settings prompt instead. Dialogs are shown on the UI thread.
                            final boolean granted = ActivityCompat.shouldShowRequestPermissionRationale((Activity) weakView.get().getContext(), permissions[i]);
                            ((Activity) weakView.get().getContext()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (granted) {
                                        showStoragePrompt();
                                    } else {
                                        showSettingPrompt();
                                    }
                                }
                            });
                        }
                        break;
                    }
                }

                // Once storage is held, any open prompt is closed, and only then is phone-state
                // permission requested, so the two requests are never made at the same time.
                if (hasStoragePermission()) {
                    if (settingPrompt != null) {
                        settingPrompt.dismissWithAnimation();
                    }

                    if (storagePrompt != null) {
                        storagePrompt.dismissWithAnimation();
                    }

                    if (!hasPhonePermission()) {
                        requestPhonePermission();
                    }
                }
                break;

            default:
                break;
        }

    }

    @Override
    public void checkVersion() {
        if (isViewAttached()) {
            // Passes false to checkUpdate.
            new AppUpdater(weakView.get().getContext()).checkUpdate(false);
        }
    }

    @Override
    public void autoLogin() {
        if (isViewAttached()) {
            // Login is tried only with a network connection and a non-visitor user; otherwise the
            // view is told at once that login failed.
            if (NetUtil.isNetworkAvailable(weakView.get().getContext()) && !"visitor".equals(UserUtil.getUserType())) {
                String userName = (String) SpUtil.get(weakView.get().getContext(), "UserPhoneNum", "");
                String userPsw = (String) SpUtil.get(weakView.get().getContext(), "UserPsw", "");
                String userAccount = (String) SpUtil.get(weakView.get().getContext(), "UserPhone", "");

                // When no separate account is stored, the stored phone number is used as the login
                // account.
                if (TextUtils.isEmpty(userAccount)) {
                    userAccount = userName;
                }
                LoginMode.login2(weakView.get().getContext(), userAccount, userPsw, new LoginMode.LoginCallback() {
                    @Override
                    public void onResult(int status, String message) {
                        // Status 2 counts as success, and status 4 passes the server message to
                        // showLoginError; every other status is reported as a failed login.
                        if (status == 2) {
                            weakView.get().onLoginResult(true);
                        } else if (status == 4) {
                            weakView.get().showLoginError(message);
                        } else {
                            weakView.get().onLoginResult(false);
                        }
                    }
                });
            } else {
                weakView.get().onLoginResult(false);
            }
        }
    }

    @Override
    public void loadNoviceGuide() {
        // bannerApi and bannerRequestCallback are both created in bind().
        bannerApi.requestNoviceGuide(bannerRequestCallback);
    }

    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(weakView.get().getContext(), STORAGE_PERMISSIONS[1]) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasPhonePermission() {
        return ContextCompat.checkSelfPermission(weakView.get().getContext(), PHONE_PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The confirm button asks for the permission again and closes the dialog; it cannot be
     * cancelled, so this is the only way to close it.
     */
    private void showStoragePrompt() {
        if (storagePrompt == null && isViewAttached()) {
            storagePrompt = new PromptDialog(weakView.get().getContext(), PromptDialog.WARNING_TYPE);
            storagePrompt.setCancelable(false);
            storagePrompt.setTitle(weakView.get().getContext().getResources().getString(R.string.tip_storage_permisson));
            storagePrompt.setContentText(weakView.get().getContext().getResources().getString(R.string.content_storage_permisson));
            storagePrompt.setConfirmText(weakView.get().getContext().getResources().getString(R.string.action_open_now));
            storagePrompt.setConfirmListener(new PromptDialog.OnPromptClickListener() {
                @Override
                public void onClick(PromptDialog promptDialog) {
                    requestStoragePermission();
                    storagePrompt.dismissWithAnimation();
                }
            });
        }
        storagePrompt.show();
    }

    /**
     * The confirm button opens the app's system settings without closing the dialog; it is closed
     * later by dismissPrompt() or by a granted permission result.
     */
    private void showSettingPrompt() {
        if (settingPrompt == null && isViewAttached()) {
            settingPrompt = new PromptDialog(weakView.get().getContext(), PromptDialog.WARNING_TYPE);
            settingPrompt.setCancelable(false);
            settingPrompt.setTitle(weakView.get().getContext().getResources().getString(R.string.tip));
            settingPrompt.setContentText(weakView.get().getContext().getResources().getString(R.string.content_storage_permisson));
            settingPrompt.setConfirmText(weakView.get().getContext().getResources().getString(R.string.action_to_setting));
            settingPrompt.setConfirmListener(new PromptDialog.OnPromptClickListener() {
                @Override
                public void onClick(PromptDialog promptDialog) {
                    openAppSettings();
                }
            });
        }
        settingPrompt.show();
    }

    private void requestPhonePermission() {
        if (isViewAttached())
            ActivityCompat.requestPermissions((Activity) weakView.get().getContext(), PHONE_PERMISSIONS,
                    REQUEST_CODE_PHONE_STATE);
    }

    private void requestStoragePermission() {
        if (isViewAttached())
            ActivityCompat.requestPermissions((Activity) weakView.get().getContext(), STORAGE_PERMISSIONS,
                    REQUEST_CODE_STORAGE);
    }

    private void openAppSettings() {
        if (isViewAttached()) {
            // Opens the details page for this app's own package.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", weakView.get().getContext().getPackageName(), null);
            intent.setData(uri);

            // Launches only if some activity can handle the intent, which avoids an
            // ActivityNotFoundException.
            if (intent.resolveActivity(weakView.get().getContext().getPackageManager()) != null) {
                weakView.get().getContext().startActivity(intent);
            }
        }
    }

    /**
     * Runs on the Timer thread started in onStart().
     */
    private void reportAbnormalStatus() {
        if (!NetUtil.isNetworkAvailable(weakView.get().getContext())) {
            return;
        }

        String error = AppCacheHelper.getError();
        if (!TextUtils.isEmpty(error)) {
            // The stored error is parsed as a JSON object of string keys and values. If parsing
            // yields null, the stored error is cleared and nothing is sent.
            Map<String, String> params =
                    new Gson().fromJson(error, new TypeToken<Map<String, String>>() {
                    }.getType());
            if (params == null) {
                AppCacheHelper.clearError();
                return;
            }
            // The "key" param is the signature of the current year and month in "yyyy-MM" form, so
            // it changes once a month.
            DateFormatter dateFormatter = new DateFormatter("yyyy-MM");
            String date = dateFormatter.format();
            params.put("key", SignUtil.sign(date));
            if (isViewAttached()) {
                params.put("uname",
                        (String) SpUtil.get(weakView.get().getContext(), "UserPhoneNum", ""));
            } else {
                params.put("uname", "");
            }
            // auth signs all other params, including key and uname, so it is computed last.
            String s = ParamSigner.join(params);
            String m = SignUtil.sign(s);
            params.put("auth", m);

            ApiFactory.getErrApi().abnormal(params)
                    .enqueue(new Callback<SimpleResult>() {
                        @Override
                        public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
                            // The stored error is cleared only when the HTTP call succeeds and the
                            // body reports success; otherwise it stays and is sent again after a
                            // later onStart().
                            if (response.isSuccessful() && response.body() != null) {
                                SimpleResult result = response.body();
                                if (result.isSuccess()) {
                                    AppCacheHelper.clearError();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<SimpleResult> call, Throwable t) {

                        }
                    });

        }
    }
}
