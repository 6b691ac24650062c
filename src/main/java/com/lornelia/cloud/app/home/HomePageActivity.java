/*
 * Hosts the home screen: a ViewPager of tab fragments driven by a bottom bar, a first-run guide
 * overlay, and a chain of popup dialogs. initHome binds HomePresenter, registers a receiver for
 * message and connectivity broadcasts, and then chooses between auto-login and a version check.
 * Popups appear one at a time: onHomePlayRefresh picks the pending ad image, then the medal image,
 * then the banner AdDialog. Each dialog's dismissal calls back into onHomePlayRefresh to show the
 * next one. isFirstEnter, inBackground and the showing flags are the shared state that gates this
 * flow.
 */
package com.lornelia.cloud.app.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import cn.jzvd.JZVideoPlayer;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lornelia.base.communication.websocket.WebSocketClientWrapper;
import com.lornelia.cloud.App;
import com.lornelia.cloud.R;
import com.lornelia.cloud.activity.WebViewActivity;
import com.lornelia.cloud.app.home.hometab.HomeTabFragment;
import com.lornelia.cloud.app.home.minetab.MineTabFragment;
import com.lornelia.cloud.app.quicklogin.QuickLoginActivity;
import com.lornelia.cloud.app.serviceinfo.ServiceInfoActivity;
import com.lornelia.cloud.bean.BannerInfo;
import com.lornelia.cloud.core.base.BaseAcitivity;
import com.lornelia.cloud.core.base.BaseImmersionFragment;
import com.lornelia.cloud.util.AppCacheHelper;
import com.lornelia.cloud.util.AppConstants;
import com.lornelia.cloud.util.ClickUtil;
import com.lornelia.cloud.util.ImageLoader;
import com.lornelia.cloud.util.NetTestManager;
import com.lornelia.cloud.util.SpUtil;
import com.lornelia.cloud.util.UserUtil;
import com.lornelia.cloud.util.addialog.AdDialog;
import com.lornelia.cloud.util.addialog.bean.AdInfo;
import com.lornelia.cloud.util.addialog.transformer.DepthPageTransformer;
import com.lornelia.cloud.wiget.dialog.MedalDialog;
import com.lornelia.cloud.wiget.dialog.MessageDialog;
import com.lornelia.cloud.wiget.dialog.MessageDialog2;
import com.lornelia.dlbaselib.immersionbar.ImmersionBar;
import com.lornelia.gamestream.core.widget.bottomnavigationbar.BottomBar;
import com.lornelia.gamestream.core.widget.bottomnavigationbar.BottomBarTab;
import com.fennevia.util.DateFormatter;
import com.fennevia.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomePageActivity extends BaseAcitivity implements HomeContract.View2, BottomBar.OnTabSelectedListener {

    public static final String NOTIFICATION_KEY = "HomeActNotificationKey";
    public static final String WAIT_SUCC_FLAG = "WaitSuccFlag";
    public static final String RESTART_FINISH_FLAG = "restartFinishFlag";

    private HomeContract.Presenter presenter;

    @BindView(R.id.bottom_bar_home)
    BottomBar mBottomBarHome;

    @BindView(R.id.homeact_viewPager)
    ViewPager mViewPager;

    @BindView(R.id.ll_loading_target)
    LinearLayout mLoadingTarget;

    @BindView(R.id.homeact_guide)
    LinearLayout mHomeGuide;

    /**
     * Captured at creation so onResume can detect a change from visitor to member and refresh the
     * current tab once.
     */
    private String userType = UserUtil.getUserType();
    /**
     * True until first entry ends. It is loaded from FirstEnterHomeKey and cleared by the guide
     * button, by the back key for members, or in onDestroy for members. While true,
     * onHomePlayRefresh shows no popups and showBanners builds no AdDialog.
     */
    private boolean isFirstEnter;

    //是否从启动页进入
    public boolean fromSplashPage = false;
    //是否已退到后台
    public boolean inBackground = false;

    @BindView(R.id.homeact_guide_next)
    ImageView mGuideNext;

    private List<AdInfo> adInfos;

    /**
     * Fragment of the selected tab. It starts as tab 0 and is updated in onTabSelected, and the
     * login and resume paths use it to refresh that tab.
     */
    public BaseImmersionFragment currentFragment;
    /**
     * Told true whenever a message-received broadcast arrives; assigned from outside this class.
     */
    public HomePageActivity.LoginStateListener messageListener;

    public interface LoginStateListener {
        void onNewMessageChanged(boolean hasNew);
    }

    @Override
    protected View getLoadingTarget() {
        return mLoadingTarget;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_page;
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        initHome();
    }

    @Override
    public void onDataRefresh(int type) {
    }

    private void initHome() {
        ImmersionBar.with(this).init();
        // Published through a static field so that other code can read the height.
        AppConstants.STATUS_BAR_HEIGHT = getStatusBarHeight();
        // Created here rather than at declaration; showBanners fills it and the ad click listener
        // reads it.
        bannerInfoMap = new HashMap<>();
        // The presenter must call setPresenter while it is constructed or bound, because presenter
        // is used on the very next line.
        new HomePresenter(this, getSupportFragmentManager()).bind();
        currentFragment = presenter.getFragment(0);
        // Defaults to true; onTabSelected clears it the first time tab 2 is opened.
        firstEntryMineTab = (boolean) SpUtil.get(this, "firstEntryMineTab", true);

        IntentFilter filter = new IntentFilter("com.lornelia.cloud.MESSAGE_RECEIVED_ACTION");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(NOTIFICATION_KEY);
        //监听消息与网络变化
        registerReceiver(receiver, filter);
        //显示观看你引导
        isFirstEnter = (boolean) SpUtil.get(getContext(), "FirstEnterHomeKey", true);
        // The guide overlay shows only when all three hold: first entry, a stored start state of
        // FIRST_ENTER_STATE_NOVICE, and a member user. Otherwise the overlay is hidden.
        if (isFirstEnter && (SpUtil.get(this, "KEY_FIRST_ENTER_START", "").equals("FIRST_ENTER_STATE_NOVICE"))
                && "member".equals(UserUtil.getUserType())) {
            presenter.loadNoviceGuide();
            setBannerVisibility(View.VISIBLE);
        } else {
            setBannerVisibility(View.GONE);
        }
        //判断是否从启动页进入
        fromSplashPage = getIntent().getBooleanExtra("com.lornelia.cloud.activity.KEY_FROM_SPLASH_PAGE", false);
        // Members coming from the splash page auto-login, and a successful onLoginResult then
        // checks the version. Other entries check the version directly, and a visitor from splash
        // does neither.
        if (fromSplashPage) {
            //用户已登录的话，自动登录进来
            if ("member".equals(UserUtil.getUserType())) {
                presenter.autoLogin();
            }
        } else {
            // 检查版本
            presenter.checkVersion();
        }

        // If either popup image is already waiting in preferences, start the popup chain now.
        if (!TextUtils.isEmpty((String) SpUtil.get(this, "adv_image", "")) || !TextUtils.isEmpty((String) SpUtil.get(this, "medal_picture_url", ""))) {
            onHomePlayRefresh();
        }
        presenter.loadHomeBoxBanners();
        // Deferred until the main message queue has no pending work.
        scheduleIdleTasks();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.dismissPrompt();
        refreshOnResume();
    }

    /**
     * 回到前台时自动登录，或在登录状态变化后刷新当前页面
     */
    private void refreshOnResume() {
        // inBackground is set only when a member pressed back. Returning then re-runs autoLogin,
        // and onLoginResult clears the flag.
        if (inBackground) {
            presenter.autoLogin();
        } else {
            //从未登录状态到登录状态
            if ("member".equals(UserUtil.getUserType()) && !"member".equals(userType) && currentFragment != null) {
                userType = UserUtil.getUserType();
                if (currentFragment instanceof HomeTabFragment) {
                    ((HomeTabFragment) currentFragment).requestData(true);
                } else if (currentFragment instanceof MineTabFragment) {
                    ((MineTabFragment) currentFragment).refreshData();
                }
            }
        }
    }

    @Override
    public void setPresenter(HomeContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (presenter != null)
            presenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        ImmersionBar.with(this).destroy();
        // A member leaving during first entry is recorded as no longer on first entry.
        if (isFirstEnter && "member".equals(UserUtil.getUserType())) {
            isFirstEnter = false;
            SpUtil.put(getContext(), "FirstEnterHomeKey", false);
        }

        if (presenter != null)
            presenter.unbind();
        try {
            unregisterReceiver(receiver);
            super.onDestroy();
        } catch (Exception e) {
        }

    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        mViewPager.setAdapter(adapter);
        // The offscreen limit equals the page count, so every tab page is kept alive rather than
        // destroyed when it scrolls off screen.
        mViewPager.setOffscreenPageLimit(mViewPager.getAdapter().getCount());
    }

    @Override
    public void initBottomBar() {
        // Tabs are added in list order, so a bottom bar index matches a ViewPager page index;
        // bindViewPage then links the two.
        final int size = presenter.getTabs().size();
        for (int i = 0; i < size; i++) {
            mBottomBarHome.addItem(new BottomBarTab(this, presenter.getTabs().get(i).getTitle(),
                    presenter.getTabs().get(i).getIcon(), presenter.getTabs().get(i).getKey()));
        }
        mBottomBarHome.setOnTabSelectedListener(this);
        mBottomBarHome.bindViewPage(mViewPager);
    }

    /**
     * 角标数字
     */
    public void setTabTip(int page, int visible, int imageRes) {
        // Does nothing if the bar is not bound yet or the page has no tab.
        if (mBottomBarHome != null) {
            BottomBarTab tab = mBottomBarHome.getItem(page);
            if (tab != null) {
                tab.setImageTipVisible(visible);
                // The image is drawn only when the tip is visible and positive; -1 or 0 just sets
                // visibility.
                if (visible == View.VISIBLE && imageRes > 0) {
                    tab.setImageTip(imageRes,
                            getResources().getDimensionPixelOffset(R.dimen.px78),
                            getResources().getDimensionPixelOffset(R.dimen.px30));
                }
            }
        }
    }

    /**
     * 红点
     */
    public void setTabRedDot(int page, boolean visible) {
        if (mBottomBarHome != null) {
            BottomBarTab tab = mBottomBarHome.getItem(page);
            if (tab != null) {
                tab.setRedDot(visible);
            }
        }
    }

    @Override
    public void showBanners(List<BannerInfo.BannerInfoDetial> mBannerInfoList) {
        // A null or empty list leaves the earlier banners and dialog untouched.
        if (mBannerInfoList == null || mBannerInfoList.isEmpty()) return;

        bannerInfoMap.clear();
        adInfos = new ArrayList<>(mBannerInfoList.size());
        // Today's date as yyyy/MM/dd; diffDays against the stored showed time tells whether the
        // rule-2 banner was already shown.
        DateFormatter formatter = new DateFormatter("yyyy/MM/dd", System.currentTimeMillis());
        for (BannerInfo.BannerInfoDetial mBannerInfo : mBannerInfoList) {
            // The hide test is (shown already or rule is not "2") and rule is not "1". Rule "1" is
            // never hidden here. Rule "2" is hidden when diffDays returns 0 or less. Any other
            // rule is always hidden.
            boolean shouldHiden = false;
            String showedTime = AppCacheHelper.getString("key_home_box_banner_showed_time");
            //规则"2"每天显示一次，已显示过或不是该规则时，仅规则"1"的继续显示
            if ((!TextUtils.isEmpty(showedTime) && formatter.diffDays(showedTime) <= 0 || !"2".equals(mBannerInfo.getShow_rule()))
                    && !"1".equals(mBannerInfo.getShow_rule())) {
                shouldHiden = true;
            }
            // Visual group 1 is skipped for visitors and non-VIPs, so only VIP members see it.
            // Group 2 is skipped for visitors and VIPs, so only non-VIP members see it. Other
            // groups reach everyone who passed the rule test.
            if (shouldHiden || (mBannerInfo.getVisual_group() == 1
                    ? "visitor".equals(UserUtil.getUserType()) || !UserUtil.isVip()
                    : mBannerInfo.getVisual_group() == 2
                    && ("visitor".equals(UserUtil.getUserType()) || UserUtil.isVip()))) {
                continue;
            }

            AdInfo adInfo = new AdInfo(mBannerInfo.getTitle(), mBannerInfo.getClick_url(), mBannerInfo.getAd_image());
            adInfos.add(adInfo);
            bannerInfoMap.put(adInfo, mBannerInfo);
            // Written for each kept banner, so one kept banner marks today as shown and hides
            // rule-2 banners on a later call the same day.
            AppCacheHelper.putString("key_home_box_banner_showed_time", formatter.toString());
        }
        // If every banner was filtered out, nothing is cached and no dialog is built.
        if (adInfos.size() == 0) return;
        // The full unfiltered list is cached, not only the kept banners.
        AppCacheHelper.saveBannerList(mBannerInfoList, "key_home_box_banner_info");
        // The dialog is built only after first entry and when the app flag is "1"; otherwise
        // adDialog keeps its earlier value.
        if (!isFirstEnter && "1".equals(App.getShowAdFlag())) {
            adDialog = new AdDialog(this, adInfos);
            adDialog.setAdClickListener(new AdDialog.AdClickListener() {
                @Override
                public void onAdClick(View v, AdInfo adInfo) {
                    // A visitor is sent to login and the dialog stays open.
                    if (UserUtil.getUserType().equals("visitor")) {
                        QuickLoginActivity.start(getContext(), 1);
                    } else {
                        com.umeng.analytics.MobclickAgent.onEvent(HomePageActivity.this, "SY_02");
                        BannerInfo.BannerInfoDetial mBannerInfo = bannerInfoMap.get(adInfo);
                        if (mBannerInfo != null) {

                            // Click type "1" opens a web page with a share flag from is_share, and
                            // "4" shows the bulletin; other types just close the dialog.
                            if ("1".equals(mBannerInfo.getClick_type())) {

                                WebViewActivity.openPage(HomePageActivity.this, mBannerInfo.getTitle(), mBannerInfo.getClick_url(),
                                        "1".equals(mBannerInfo.getIs_share()));

                            } else if ("2".equals(mBannerInfo.getClick_type())
                                    || "3".equals(mBannerInfo.getClick_type())) {

                            } else if ("4".equals(mBannerInfo.getClick_type())) {

                                showBulletinDialog(mBannerInfo.getBulletin());
                            }
                        }
                        // Both close paths report the whole adInfos list, clear bannerShowing and
                        // call onHomePlayRefresh to show the next pending popup. dialogShown stays
                        // true, so this banner dialog is not reopened by the fallback branch.
                        presenter.reportAdClicks(adInfos);
                        adDialog.dismiss();
                        bannerShowing = false;
                        onHomePlayRefresh();
                    }
                }
            });
            adDialog.setCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.reportAdClicks(adInfos);
                    bannerShowing = false;
                    onHomePlayRefresh();
                }
            });
            showActivityImage(adDialog, adInfos);
        }
    }

    @Override
    public void onLoginResult(boolean success) {
        // Any login result, success or failure, ends the background state.
        inBackground = false;
        if (success) {
            presenter.checkVersion();
            if (currentFragment != null) {
                if (currentFragment instanceof HomeTabFragment) {
                    ((HomeTabFragment) currentFragment).requestData(false);
                } else if (currentFragment instanceof MineTabFragment) {
                    ((MineTabFragment) currentFragment).showUserInfo(AppCacheHelper.getUserInfo());
                }
            }
        } else {
            //已登录用户自动登陆失败提示强制退出
            if (NetUtil.isNetworkAvailable(this)) {
                // With no network a failed auto-login shows nothing. With a network the user must
                // confirm, which switches to visitor mode, drops the token, opens login,
                // disconnects the socket and closes this screen.
                MessageDialog2.show(this, getString(R.string.autoLogin_failed), new MessageDialog2.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // 切换为游客模式
                        UserUtil.setUserType("visitor");
                        SpUtil.remove(HomePageActivity.this, "UserToken");
                        QuickLoginActivity.start(HomePageActivity.this, 1);

                        // 断开连接
                        WebSocketClientWrapper.getInstance().disConnect();

                        finish();
                    }
                });
            }
        }
    }

    @Override
    public void showLoginError(String msg) {
        MessageDialog.show(this, msg);
    }

    /**
     * Maps each displayed AdInfo back to its source banner so the click handler can read its click
     * type, URL and bulletin.
     */
    private Map<AdInfo, BannerInfo.BannerInfoDetial> bannerInfoMap;

    @Override
    public void setBannerVisibility(int visibility) {
        mHomeGuide.setVisibility(visibility);
    }

    public boolean firstEntryMineTab = true;

    @Override
    public void onTabSelected(int position, int prePosition) {
        // position indexes both the presenter's fragments and the ViewPager pages.
        this.currentFragment = presenter.getFragment(position);
        mViewPager.setCurrentItem(position, true);
        // On the first visit to tab 2, the tip image is hidden, the flag is saved, and the
        // fragment updates its red dot. The cast requires tab 2 to hold a MineTabFragment.
        if (position == 2 && firstEntryMineTab) {
            setTabTip(2, View.GONE, -1);
            firstEntryMineTab = false;
            SpUtil.put(this, "firstEntryMineTab", false);
            ((MineTabFragment) currentFragment).updateRedDot();
        }
    }

    @Override
    public void onTabUnselected(int position) {
    }

    @Override
    public void onTabReselected(int position) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A full-screen video player consumes back first.
            if (JZVideoPlayer.backPress()) {
                return true;
            }
            //已登录用户按返回键时退到后台
            if ("member".equals(UserUtil.getUserType())) {
                moveTaskToBack(true);
                inBackground = true;
                if (isFirstEnter) {
                    isFirstEnter = false;
                    SpUtil.put(getContext(), "FirstEnterHomeKey", false);
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 网络改变
     */
    private ConnectivityManager connectivityManager;
    /**
     * bannerShowing is true while the AdDialog is up, dialogShown once it has been shown at all,
     * and advShowing and medalShowing while those dialogs are up.
     */
    private boolean bannerShowing = false;
    private boolean dialogShown = false;
    private boolean advShowing = false;
    private boolean medalShowing = false;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.lornelia.cloud.MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {
                if (messageListener != null) messageListener.onNewMessageChanged(true);
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // Fetched on the first connectivity broadcast and reused afterwards.
                if (connectivityManager == null)
                    connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                // A network test is scheduled only when the active network is available and the
                // activity is not in the background.
                if (info != null) {
                    if (info.isAvailable()) {
                        if (!inBackground) {
                            NetTestManager.getInstance().scheduleTestOnIdle(HomePageActivity.this);
                        }
                    }
                }
            }
        }
    };

    private AdDialog adDialog;

    @Override
    protected void onHomePlayRefresh() {
        super.onHomePlayRefresh();
        // Priority is the ad image, then the medal, then the banner dialog if it has not been
        // shown yet; nothing shows during first entry. Example: with both adv_image and
        // medal_picture_url set, the ad image shows first. Its dismissal calls back here, and
        // since adv_image was already removed, the medal shows next.
        if (!isFirstEnter) {
            if (!TextUtils.isEmpty((String) SpUtil.get(this, "adv_image", "")) && (!advShowing && !bannerShowing)) {
                showAdImageDialog();
            } else if (!TextUtils.isEmpty((String) SpUtil.get(this, "medal_picture_url", "")) && (!medalShowing && !bannerShowing)) {
                showMedalDialog();
            } else if (!bannerShowing && !dialogShown) {
                showActivityImage(adDialog, adInfos);
            }
        }
    }

    /**
     * 显示广告图弹窗
     */
    private void showAdImageDialog() {
        String imageUrl = (String) SpUtil.get(this, "adv_image", "");
        if (!TextUtils.isEmpty(imageUrl)) {
            MedalDialog medalDialog = new MedalDialog(this, imageUrl, false, new MedalDialog.OnMedalDialogListener() {
                @Override
                public void onDismissed() {
                    advShowing = false;
                    onHomePlayRefresh();
                }
            });
            // Removed before display so that a later refresh does not show the same image again.
            SpUtil.remove(this, "adv_image");
            medalDialog.display();

            advShowing = true;
        }
    }

    /**
     * 获得勋章显示
     */
    private void showMedalDialog() {
        String imageUrl = (String) SpUtil.get(this, "medal_picture_url", "");
        if (!TextUtils.isEmpty(imageUrl)) {
            MedalDialog medalDialog = new MedalDialog(this, imageUrl, true, new MedalDialog.OnMedalDialogListener() {
                @Override
                public void onDismissed() {
                    medalShowing = false;
                    onHomePlayRefresh();
                }
            });
            SpUtil.remove(this, "medal_picture_url");
            presenter.deleteMessages(this);
            medalDialog.display();
            medalShowing = true;
        }
    }

    private void showActivityImage(AdDialog adDialog, List<AdInfo> adInfos) {
        // Skipped while an ad or medal dialog is up; those dialogs call onHomePlayRefresh when
        // dismissed, which retries.
        if (adDialog == null || adInfos == null || adInfos.size() == 0 || medalShowing || advShowing)
            return;
        // The flags are set before the image loads, so another refresh during loading does not
        // start a second dialog.
        bannerShowing = true;
        dialogShown = true;
        final AdDialog finalAdDialog = adDialog;
        // The dialog appears only once the first AdInfo's activity image has loaded.
        ImageLoader.loadImage(this, adInfos.get(0).getActivityImg(), new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource,
                    GlideAnimation<? super GlideDrawable> glideAnimation) {
                finalAdDialog
                        .setDialogMargin(42)
                        .setPageTransformer(new DepthPageTransformer())
                        .setBlurRadius(0.0)
                        .setOutsideCancel(true)
                        .setWidthRatio(0.699f)
                        .show(-12);
            }
        });
    }

    /**
     * 主线程空闲时执行网络测试及后续任务
     */
    private void scheduleIdleTasks() {
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                NetTestManager.getInstance().scheduleTestOnIdle(HomePageActivity.this);
                presenter.onStart();
                // Returning false removes the handler, so these tasks run once.
                return false;
            }
        });
    }

    /**
     * 获取状态栏高度
     */
    private int getStatusBarHeight() {
        int v = 0;
        // Reads the platform status_bar_height dimension on KitKat and later; the result is 0 on
        // older versions or when the resource is missing.
        if (Build.VERSION.SDK_INT
                >= Build.VERSION_CODES.KITKAT) {
            int identifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (identifier > 0) {
                v = getResources().getDimensionPixelOffset(identifier);
            }
        }

        return v;
    }

    @OnClick(R.id.homeact_guide)
    public void guideClicked() {
    }

    @OnClick(R.id.homeact_guide_next)
    public void guideNextClicked() {
        // Ignores rapid repeated taps.
        if (ClickUtil.isFastClick()) return;
        // Marks the service-info guide, opens that screen, hides the overlay and ends first entry
        // so that popups can show afterwards.
        SpUtil.put(getContext(), "key_show_serviceinfo_guide", true);
        ServiceInfoActivity.start(this, "PRODUCT68", "");
        setBannerVisibility(View.GONE);
        isFirstEnter = false;
        SpUtil.put(getContext(), "FirstEnterHomeKey", false);
    }

}
