/*
 * Builds and runs the home tab screen. It shows a banner carousel, a text marquee, a horizontal
 * list of often-used products, a tabbed pager of service lists and a draggable floating ad image.
 * The presenter is created in initViews, so initViews must run before initData, which restores
 * cached content and then loads fresh data. The presenter fills each section through the show*
 * callbacks. The user type "visitor" decides which controls are visible and where clicks lead. The
 * fields preSell, kindsLoaded and tabUpdatePending work together so that the pager jumps to tab
 * index 2 once both service kinds and user info have arrived.
 */
package com.lornelia.cloud.app.home.hometab;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.PermissionChecker;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.dalong.tablayoutindicator.MagicIndicator;
import com.dalong.tablayoutindicator.ViewPagerHelper;
import com.dalong.tablayoutindicator.buildins.commonnavigator.CommonNavigator;
import com.lornelia.base.components.AppInfo;
import com.lornelia.cloud.R;
import com.lornelia.cloud.activity.BActivity;
import com.lornelia.cloud.activity.WebViewActivity;
import com.lornelia.cloud.app.accountinfo.AccountInfoActivity;
import com.lornelia.cloud.app.home.HomePageActivity;
import com.lornelia.cloud.app.home.adapter.ProductAdapter;
import com.lornelia.cloud.app.home.adapter.ProductSpaceDecoration;
import com.lornelia.cloud.app.quicklogin.QuickLoginActivity;
import com.lornelia.cloud.app.serviceinfo.ServiceInfoActivity;
import com.lornelia.cloud.bean.AdText;
import com.lornelia.cloud.bean.BannerInfo;
import com.lornelia.cloud.bean.Products;
import com.lornelia.cloud.bean.ServiceKindsTab;
import com.lornelia.cloud.bean.ServiceType;
import com.lornelia.cloud.bean.UserInfo;
import com.lornelia.cloud.core.base.BaseImmersionFragment;
import com.lornelia.cloud.receiver.AppStateObserver;
import com.lornelia.cloud.receiver.NetworkChangeManager;
import com.lornelia.cloud.util.AppCacheHelper;
import com.lornelia.cloud.util.AppConstants;
import com.lornelia.cloud.util.ClickUtil;
import com.lornelia.cloud.util.ImageLoader;
import com.lornelia.cloud.util.SpUtil;
import com.lornelia.cloud.util.UserUtil;
import com.lornelia.cloud.wiget.adapter.ServiceKindsNavigatorAdapter;
import com.lornelia.cloud.wiget.adapter.ServiceListViewPageAdapter;
import com.lornelia.cloud.wiget.dialog.BaseDialogFragment;
import com.lornelia.cloud.wiget.dialog.CommonDialog;
import com.lornelia.cloud.wiget.dialog.MessageDialog;
import com.lornelia.cloud.wiget.touch.SuspendAdTouchListener;
import com.lornelia.cloud.wiget.view.CustomScrollViewPager;
import com.lornelia.cloud.wiget.view.CustomTwinklingRefreshLayout;
import com.lornelia.cloud.wiget.view.HomeMarqueeFactory;
import com.lornelia.cloud.wiget.view.ObserverNestedScrollView;
import com.lornelia.cloud.wiget.view.SmoothScrollImageView;
import com.lornelia.dlbaselib.adapter.BaseQuickAdapter;
import com.lornelia.dlbaselib.immersionbar.ImmersionBar;
import com.lornelia.gamestream.core.loader.DLImageLoader;
import com.lornelia.gamestream.core.loader.IDLImageCallback;
import com.lornelia.gamestream.core.utils.ToastUtil;
import com.lornelia.gamestream.core.widget.marquee.MarqueeFactory;
import com.lornelia.gamestream.core.widget.marquee.MarqueeView;
import com.lornelia.gamestream.core.widget.marquee.OnItemClickListener;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.fennevia.util.DateFormatter;
import com.fennevia.util.Logger;
import com.fennevia.util.NetUtil;
import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 首页子页面
 */

public class HomeTabFragment extends BaseImmersionFragment implements BGABanner.Delegate<ImageView, BannerInfo.BannerInfoDetial>, HomeTabContract.HomeTabView, AppStateObserver, ServiceKindsNavigatorAdapter.OnKindClickListener, CustomTwinklingRefreshLayout.OnRefreshStateListener, OnItemClickListener {
    /**
     * Inflated once and kept, so later onCreateView calls reuse the same view tree instead of
     * rebuilding it.
     */
    private View rootView;
    @BindView(R.id.homeTab_BGABanner)
    BGABanner mBGABanner;

    @BindView(R.id.hometab_nestScrollView)
    ObserverNestedScrollView mNestedScrollView;

    @BindView(R.id.home_bar)
    View mHomeBar;

    @BindView(R.id.iv_hometab_userImg)
    CircleImageView mHeadPortrait;

    @BindView(R.id.iv_hometab_suspend_view)
    SmoothScrollImageView mImgSuspendView;

    @BindView(R.id.hometab_ViewPager)
    CustomScrollViewPager mViewPager;


    @BindView(R.id.hometab_MagicIndicator)
    MagicIndicator mIndicator;

    @BindView(R.id.hometab_marquee_fragment)
    MarqueeView mMarqueeView;

    @BindView(R.id.hometab_register_guide)
    ImageView mRegisterGuide;

    @BindView(R.id.hometab_often_use)
    RecyclerView mOftenUseRecycler;

    @BindView(R.id.hometab_oftenuse_label)
    TextView mOfenUsedLabel;

    @BindView(R.id.homeFrag_RefreshLayout)
    CustomTwinklingRefreshLayout mRefreshLayout;

    @BindView(R.id.minetab_member_icon)
    ImageView mMemberIcon;

    @BindView(R.id.hometab_free_experience)
    ImageView mFreeExperience;
    @BindView(R.id.homeTab_top_layout)
    RelativeLayout mTopPortraitLayout;
    /**
     * Used as the page title when the charge web page is opened.
     */
    @BindString(R.string.charge)
    String mChargeStr;
    /**
     * Null until the presenter constructor calls setPresenter, which is why requestData and the
     * destroy callbacks check it first.
     */
    private HomeTabContract.HomeTabPresenter presenter;
    /**
     * Set to true in initViews so that the first onResume skips the user-info refresh that
     * initData has already covered.
     */
    private boolean isFirstResume;
    /**
     * Holds the first entry of the last non-empty list given to showSuspendBanner;
     * onSuspendClicked reads its click type.
     */
    private BannerInfo.BannerInfoDetial suspendBanner = null;
    private MarqueeFactory<LinearLayout, AdText> marqueeFactory;
    private ProductAdapter productAdapter;
    private ServiceKindsNavigatorAdapter serviceKindsAdapter;
    private ServiceListViewPageAdapter pageAdapter;
    /**
     * The floating image's resting X, captured after the first layout; onTimeout and the touching
     * state both place the image relative to it.
     */
    private float suspendStartX;
    private SuspendAdTouchListener suspendTouchListener;
    /**
     * Tags passed to onDataSourceUpdated to say which of the two data sources has just arrived.
     */
    private final String sourceKinds = "fromSetKinds", sourceUserInfo = "fromSetUserinfo";
    /**
     * The last preSell value from user info; 1 shows the member icon and allows the jump to tab 2.
     */
    private int preSell = 0;
    /**
     * tabUpdatePending starts as true and is cleared when the jump happens, so the tab switch runs
     * at most once for each fragment instance.
     */
    private boolean kindsLoaded = false, tabUpdatePending = true;

    /**
     * Attaches an empty argument Bundle; the fragment reads no arguments.
     */
    public static HomeTabFragment newInstance() {
        Bundle args = new Bundle();
        HomeTabFragment fragment = new HomeTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is bound, initialised and loaded only on the first call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_hometab, container, false);
            ButterKnife.bind(this, rootView);
            initViews();
            initData();
        } else {
            // On a later call, the cached view is detached from its old parent before it is
            // returned, because a View can have only one parent.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * The cache is restored first so that stored content appears before the network answers. The
     * network load is skipped when the host HomePageActivity reports fromSplashPage. The cast
     * needs that activity as host.
     */
    private void initData() {
        presenter.restoreCache();
        if (!((HomePageActivity) getContext()).fromSplashPage) {
            requestData(true);
        }
    }

    /**
     * Does nothing while no presenter is set; otherwise passes the loading flag to the presenter's
     * home-data load.
     */
    public void requestData(boolean showloading) {
        if (presenter != null) {
            presenter.loadHomeData(showloading);
        }
    }

    /**
     * Wires every widget to its adapter and listener. It also creates the presenter and binds it,
     * which must happen before initData uses it.
     */
    private void initViews() {
        ImmersionBar.setStatusBarView((Activity) getContext(), mHomeBar);
        isFirstResume = true;
        // the presenter hands itself over through setPresenter
        new HomeTabPresenterImpl(this);
        presenter.bind();
        // Visitors get the default avatar, no often-used list, and both the free-experience and
        // the register-guide entries. Members get the reverse.
        boolean isVisitor = UserUtil.getUserType().equals("visitor");
        if (isVisitor) {//游客
            mHeadPortrait.setImageResource(R.mipmap.visitor_img);
            mOftenUseRecycler.setVisibility(View.GONE);
            mFreeExperience.setVisibility(View.VISIBLE);
            mRegisterGuide.setVisibility(View.VISIBLE);
        } else {
            mOftenUseRecycler.setVisibility(View.VISIBLE);
            mFreeExperience.setVisibility(View.GONE);
            mRegisterGuide.setVisibility(View.GONE);
        }

        // Only the pull-down header is used. Load-more and bottom overscroll are off, and touch
        // states are reported to onRefreshStateChanged.
        ProgressLayout headerView = new ProgressLayout(getContext());
        mRefreshLayout.setHeaderView(headerView);
        mRefreshLayout.setOverScrollBottomShow(false);
        mRefreshLayout.setEnableLoadmore(false);
        mRefreshLayout.setTouchEventListener(this);
        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // A refresh that comes too soon, or one made with no network, ends the refresh
                // animation at once without loading; any other refresh reloads with the loading
                // indicator.
                if (ClickUtil.isFastRefresh()) {
                    dismissLoading();
                } else if (!NetUtil.isNetworkAvailable(getContext())) {
                    Toast.makeText(getContext(), getString(R.string.no_net), Toast.LENGTH_SHORT).show();
                    dismissLoading();
                } else {
                    requestData(true);
                }
            }
        });

        // 设置广告banner
        mBGABanner.setDelegate(this);
        // Each banner image is stretched with FIT_XY to fill its slot.
        mBGABanner.setAdapter(new BGABanner.Adapter<ImageView, BannerInfo.BannerInfoDetial>() {
            @Override
            public void fillBannerItem(BGABanner banner, ImageView itemView, BannerInfo.BannerInfoDetial model, int position) {
                itemView.setScaleType(ImageView.ScaleType.FIT_XY);
                ImageLoader.loadImage(getContext(), itemView, model.getAd_image());
            }
        });

        // 设置marqueeView
        marqueeFactory = new HomeMarqueeFactory(getContext());
        // Item clicks go to onItemClickListener. Flipping starts now with an empty factory, and
        // showAds supplies the text later.
        mMarqueeView.setOnItemClickListener(this);
        mMarqueeView.setInAndOutAnimation(R.anim.dl_anim_marquee_in_bottom, R.anim.dl_anim_marquee_out_top);
        mMarqueeView.setDrawingCacheBackgroundColor(getContext().getResources().getColor(R.color.white));
        mMarqueeView.setMarqueeFactory(marqueeFactory);
        mMarqueeView.startFlipping();

        // 设置产品列表
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mOftenUseRecycler.setLayoutManager(linearLayoutManager);
        ProductSpaceDecoration decoration = new ProductSpaceDecoration(0, getContext().getResources().getDimensionPixelOffset(R.dimen.px10), 0, 0);
        mOftenUseRecycler.addItemDecoration(decoration);
        productAdapter = new ProductAdapter();
        // Opens service info with the product code and title colour, passing an empty colour when
        // there is no extra configuration. Items without a product code are ignored.
        productAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Products item = (Products) adapter.getItem(position);
                if (item != null && item.getProductcode() != null) {
                    ServiceInfoActivity.start(view.getContext(), item.getProductcode(), item.getExtra_configure() != null ? item.getExtra_configure().getTitle_color() : "");
                }
            }
        });
        mOftenUseRecycler.setAdapter(productAdapter);

        // 设置服务分类列表
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        // Starts with no tabs; showServiceTypes fills them, and kind clicks come back to this
        // fragment's selectTab.
        serviceKindsAdapter = new ServiceKindsNavigatorAdapter(getContext(), null, this);
        commonNavigator.setAdapter(serviceKindsAdapter);
        mIndicator.setNavigator(commonNavigator);

        // 设置游戏列表
        pageAdapter = new ServiceListViewPageAdapter(getChildFragmentManager());
        // Swipe paging is off, so pages change only through the indicator bound below or through
        // selectTab.
        mViewPager.setCanScroll(false);
        mViewPager.setAdapter(pageAdapter);
        ViewPagerHelper.bind(mIndicator, mViewPager);

        // 设置可拖动的banner
        suspendTouchListener = new SuspendAdTouchListener(mImgSuspendView, 5);
        // A tap by a visitor opens quick login and finishes the home activity; a tap by a member
        // logs an event and runs onSuspendClicked.
        suspendTouchListener.setOnSuspendClickListener(new SuspendAdTouchListener.OnSuspendClickListener() {
            @Override
            public void onSuspendClick() {
                if (UserUtil.getUserType().equals("visitor")) {
                    QuickLoginActivity.start(getContext(), 1);
                    ((HomePageActivity) getContext()).finish();
                } else {
                    MobclickAgent.onEvent(getContext(), "SY_04");
                    onSuspendClicked();
                }

            }
        }).setAutoHide(false);

        mImgSuspendView.setOnTouchListener(suspendTouchListener);
        // The listener removes itself after its first call. The resting X and the vertical drag
        // bounds (status bar height to bottom bar height) are therefore captured once, from the
        // laid-out position.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                suspendStartX = mImgSuspendView.getX();
                suspendTouchListener.setVerticalBounds(AppConstants.STATUS_BAR_HEIGHT, getResources().getDimensionPixelOffset(R.dimen.bottom_bar_height));
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the top avatar row just below the status bar on every resume.
        mTopPortraitLayout.setY(AppConstants.STATUS_BAR_HEIGHT);
        if (isFirstResume) {
            isFirstResume = false;
        } else {
            // On resumes after the first, and only while the activity is not flagged inBackground,
            // user info is refreshed. Members also redraw at once from the cached user info, so
            // the member icon updates before the presenter answers.
            if (!((HomePageActivity) getContext()).inBackground) {
                presenter.refreshUserInfo();
                if ("member".equals(UserUtil.getUserType()) && AppCacheHelper.getUserInfo() != null) {
                    showUserInfo(AppCacheHelper.getUserInfo()); //更新首页会员图标显示
                }
            }
        }
        // The network listener is added here and removed in onPause, so onDataRefresh fires only
        // while the fragment is resumed.
        if (getContext() != null) {
            NetworkChangeManager.getInstance().addListener(this);
        }
    }

    /**
     * Shows the welfare dialog only while the stored flag "fist_enter_home_welfare" is true, and
     * clears the flag right after showing it, however the dialog is later closed. An outside touch
     * does not close it; the close button and the welfare button both dismiss it and log their own
     * events.
     */
    private void showWelfareDialog() {
        boolean isFirst = (boolean) SpUtil.get(getContext(), "fist_enter_home_welfare", true);
        if (isFirst) {
            CommonDialog.newInstance().setLayoutResId(R.layout.dialog_user_welfare)
                    .setOnViewCreatedListener(new CommonDialog.OnViewCreatedListener() {
                        @Override
                        public void onViewCreated(BaseDialogFragment.DialogViewHolder viewHolder, BaseDialogFragment dialog) {
                            viewHolder.setOnClickListener(R.id.close, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    MobclickAgent.onEvent(getContext(), "YK_02");
                                    dialog.dismiss();
                                }
                            });
                            viewHolder.setOnClickListener(R.id.user_welfare, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    MobclickAgent.onEvent(getContext(), "YK_01");
                                    QuickLoginActivity.start(getContext(), 1);
                                    dialog.dismiss();
                                }
                            });

                        }
                    })
                    .setDimAmount(0.6f)
                    .setCancelableOnTouchOutside(false)
                    .showDialog(getActivity().getSupportFragmentManager());

            SpUtil.put(getContext(), "fist_enter_home_welfare", false);
        }
    }

    /**
     * Returns true at the first permission that is denied, and false for an empty argument list.
     * ContextCompat is used on API 23 and above, PermissionChecker below that.
     */
    private boolean hasDeniedPermission(String... permissions) {
        for (String permission : permissions) {
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? android.support.v4.content.ContextCompat.checkSelfPermission(AppInfo.getContext(), permission) :
                    PermissionChecker.checkSelfPermission(AppInfo.getContext(), permission))
                    == PackageManager.PERMISSION_DENIED) {
                return true;
            }
        }
        return false;
    }

    @OnClick(R.id.hometab_free_experience)
    public void freeExperienceClicked() {
        // Opens service info for a fixed product code with an empty title colour.
        ServiceInfoActivity.start(getContext(), "PRODUCT119", "");
    }

    @OnClick(R.id.hometab_register_guide)
    public void registerGuide() {
        // Sends the visitor to quick login and finishes the home activity behind it.
        QuickLoginActivity.start(getContext(), 1);
        ((HomePageActivity) getContext()).finish();
    }

    @OnClick(R.id.iv_hometab_userImg)
    public void userImgClicked() {
        // Repeated taps are dropped. Visitors go to quick login (the home activity finishes) and
        // members go to account info.
        if (!ClickUtil.isFastClick()) {
            if ("visitor".equals(UserUtil.getUserType())) {
                QuickLoginActivity.start(getContext(), 1);
                ((HomePageActivity) getContext()).finish();
            } else {
                this.startActivity(new Intent(getContext(), AccountInfoActivity.class));
            }
        }
    }

    /**
     * Returns true when the action should be blocked: with no network it shows the net error
     * prompt; otherwise it blocks a fast repeated click. No login state is checked here.
     */
    private boolean checkNetworkAndLogin() {
        boolean isCheckFailure = false;
        if (!NetUtil.isNetworkAvailable(getContext())) {
            setPromptTitle(getString(R.string.net_err));
            isCheckFailure = true;
        } else {
            isCheckFailure = ClickUtil.isFastClick();
        }
        return isCheckFailure;
    }

    @OnClick(R.id.minetab_wallet_charge)
    public void recharegeClicked() {
        if (!checkNetworkAndLogin()) {
            MobclickAgent.onEvent(getContext(), "SY_01");
            // Unlike the avatar and guide paths, a visitor here opens quick login without
            // finishing the home activity.
            if ("visitor".equals(UserUtil.getUserType())) {
                QuickLoginActivity.start(getContext(), 1);
            } else {
                WebViewActivity.openPageChecked(getContext(), mChargeStr, AppConstants.DIST_ENTRANCE_URL);
            }
        }
    }

    @Override
    public void showLoading(String msg) {
        super.showLoading(msg);
    }

    @Override
    public void onTimeout() {
        // Slides the floating image half its width left of its resting X: a 120 px image resting
        // at 600 moves to 540.
        mImgSuspendView.setX(suspendStartX - mImgSuspendView.getWidth() / 2);
    }

    @Override
    public boolean isContentScrolling() {
        // Reports whether the nested scroll view is moving; backs the view contract's
        // content-scrolling query.
        return mNestedScrollView.isScrolling();
    }

    @Override
    public boolean isLoading() {
        // Loading here means the pull-to-refresh animation is still running.
        return mRefreshLayout.isRefreshing();
    }

    @Override
    public void showBanners(List<BannerInfo.BannerInfoDetial> bannerList) {
        // A null list is ignored completely, so the refresh animation is not ended in that case.
        if (bannerList != null) {
            mBGABanner.setData(bannerList, null);
            // With fewer than two banners, for example just one, auto-play is turned off so a
            // single slide stays still; two or more start cycling.
            if (bannerList.size() < 2) {
                mBGABanner.setAutoPlayAble(false);
            } else {
                mBGABanner.setAutoPlayAble(true);
                mBGABanner.startAutoPlay();
            }
            dismissLoading();
        }
    }

    @Override
    public void showAds(List<AdText> adTextList) {
        // A null or empty list hides the marquee; any other list shows it and replaces the
        // factory's items.
        if (adTextList == null || adTextList.isEmpty()) {
            mMarqueeView.setVisibility(View.GONE);
        } else {
            mMarqueeView.setVisibility(View.VISIBLE);
            marqueeFactory.setData(adTextList);
        }
    }

    @Override
    public void showProducts(List<Products> productsList) {
        // Ignored for visitors, whose list is hidden. An empty list hides the label but is still
        // passed to the adapter, which clears old items.
        if (!UserUtil.getUserType().equals("visitor")) {
            if (productsList == null || productsList.size() == 0) {
                mOfenUsedLabel.setVisibility(View.GONE);
            } else {
                mOfenUsedLabel.setVisibility(View.VISIBLE);
            }
            productAdapter.setNewData(productsList);
            dismissLoading();
        }
    }

    @Override
    public void showServiceTypes(List<ServiceType> serviceTypeList) {
        // Each service type becomes a tab with its name and gradient start and end colours; types
        // without extra configuration get null colours.
        List<ServiceKindsTab> serviceKindsTabList = new ArrayList<>();
        for (ServiceType serviceType : serviceTypeList) {
            ServiceKindsTab mServiceKindsTab = serviceType.getExtra_configure() != null ?
                    new ServiceKindsTab(serviceType.getService_name(),
                            serviceType.getExtra_configure().getSub_gradation_start(),
                            serviceType.getExtra_configure().getSub_gradation_end()) :
                    new ServiceKindsTab(serviceType.getService_name(), null, null);
            serviceKindsTabList.add(mServiceKindsTab);
        }

        // The offscreen limit equals the tab count, so every service page is kept alive once it
        // has been created.
        mViewPager.setOffscreenPageLimit(serviceKindsTabList.size());
        serviceKindsAdapter.setTabs(serviceKindsTabList);
        pageAdapter.setServiceTypes(serviceTypeList);
        // Marks the kinds as loaded before notifying, so that a later user-info arrival can also
        // trigger the tab jump.
        kindsLoaded = true;
        onDataSourceUpdated(sourceKinds);
        dismissLoading();
    }

    @Override
    public void showUserInfo(UserInfo userInfo) {
        if (userInfo != null) {
            // The avatar is fetched as a bitmap at the view's measured size; on failure the
            // visitor image is shown instead.
            DLImageLoader.getInstance().loadAsBitmap(mHeadPortrait.getContext(), userInfo.getAvatar(),
                    mHeadPortrait.getMeasuredWidth(), mHeadPortrait.getMeasuredHeight(),
                    new IDLImageCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onSuccess(String s, Bitmap bitmap) {
                            mHeadPortrait.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onFail(Throwable throwable) {
                            mHeadPortrait.setImageResource(R.mipmap.visitor_img);
                        }
                    });
            preSell = userInfo.getPreSell();
            // INVISIBLE rather than GONE keeps the icon's space in the layout when the user is not
            // preSell.
            if (1 == preSell) {
                mMemberIcon.setVisibility(View.VISIBLE);
            } else {
                mMemberIcon.setVisibility(View.INVISIBLE);
            }
            if (tabUpdatePending) {
                onDataSourceUpdated(sourceUserInfo);
            }
        }
    }

    @Override
    public void showLoginError(String error) {
        MessageDialog.show(getContext(), error);
    }

    /**
     * Only the first banner is used. Show rule "1" always displays it. Show rule "2" displays it
     * when no shown date is stored, when the launch count for today is at most 1, or when the
     * stored date differs from today by more than zero days. For example, a banner already shown
     * today on a third launch stays hidden.
     */
    @Override
    public void showSuspendBanner(List<BannerInfo.BannerInfoDetial> bannerList) {
        if (bannerList == null || bannerList.isEmpty()) {
            mImgSuspendView.setVisibility(View.INVISIBLE);
        } else {

            DateFormatter suspendTimeFormatter = new DateFormatter("yyyy/MM/dd", System.currentTimeMillis());
            String showedDateStr = AppCacheHelper.getString("key_home_suspend_showed_time");
            suspendBanner = bannerList.get(0);
            // A null first entry hides the image and returns before the list is cached.
            if (suspendBanner == null) {
                mImgSuspendView.setVisibility(View.INVISIBLE);
                return;
            }
            boolean show = "2".equals(suspendBanner.getShow_rule()) && (TextUtils.isEmpty(showedDateStr) || (AppCacheHelper.getLaunchAppCountPerDay() <= 1 || suspendTimeFormatter.diffDays(showedDateStr) > 0));
            if (show || "1".equals(suspendBanner.getShow_rule())) {

                DLImageLoader.getInstance().displayImage(mImgSuspendView, suspendBanner.getAd_image(), new IDLImageCallback() {
                    @Override
                    public void onSuccess() {
                        // Visibility is decided only after the image loads. Visitors never see it,
                        // while members see it and record today's date as the last shown day.
                        if (UserUtil.getUserType().equals("visitor")) {
                            mImgSuspendView.setVisibility(View.INVISIBLE);
                        } else {
                            mImgSuspendView.setVisibility(View.VISIBLE);
                            AppCacheHelper.putString("key_home_suspend_showed_time", suspendTimeFormatter.toString());
                        }
                    }

                    @Override
                    public void onSuccess(String s, Bitmap bitmap) {
                    }

                    @Override
                    public void onFail(Throwable throwable) {
                        mImgSuspendView.setVisibility(View.INVISIBLE);
                    }
                });

            } else {
                mImgSuspendView.setVisibility(View.INVISIBLE);
            }
            // Each non-empty list with a non-null first entry is cached, whether or not the image
            // is shown.
            AppCacheHelper.saveBannerList(bannerList, "key_home_suspend");
        }
    }

    /**
     * Repeated taps and a missing banner are ignored. Click type "1" opens the web page, with
     * sharing enabled when is_share is "1"; type "4" shows the banner's bulletin in the host
     * activity.
     */
    private void onSuspendClicked() {
        if (!ClickUtil.isFastClick() && suspendBanner != null) {
            if ("1".equals(suspendBanner.getClick_type())) {
                WebViewActivity.openPage(getActivity(), suspendBanner.getTitle(), suspendBanner.getClick_url(), "1".equals(suspendBanner.getIs_share()));
            } else if ("2".equals(suspendBanner.getClick_type())) {
            } else if ("3".equals(suspendBanner.getClick_type())) {

            } else if ("4".equals(suspendBanner.getClick_type())) {
                ((HomePageActivity) getActivity()).showBulletinDialog(suspendBanner.getBulletin());
            }
        }
    }

    /**
     * Whichever of kinds or user info arrives second triggers the jump to tab 2. After kinds,
     * preSell must already be 1. After user info, kinds must be loaded, and either preSell or the
     * cached user's preSell must be 1. Example: user info with preSell 1 comes first and does
     * nothing because kindsLoaded is false; showServiceTypes then selects index 2 and clears the
     * pending flag.
     */
    public void onDataSourceUpdated(String src) {
        if (tabUpdatePending) {
            if (src.equals(sourceKinds)) {
                if (1 == preSell && serviceKindsAdapter != null) {
                    tabUpdatePending = false;
                    serviceKindsAdapter.setSelectedIndex(2);
                }
            } else if (src.equals(sourceUserInfo) && kindsLoaded && (preSell == 1
                    || AppCacheHelper.getUserInfo() != null && AppCacheHelper.getUserInfo().getPreSell() == 1)
                    && serviceKindsAdapter != null) {
                tabUpdatePending = false;
                serviceKindsAdapter.setSelectedIndex(2);
            }
        }
    }

    /**
     * Ends the refresh animation; the refresh layout is null until ButterKnife has bound the view.
     */
    @Override
    public void dismissLoading() {
        if (mRefreshLayout != null) {
            mRefreshLayout.finishRefreshing();
        }
    }

    /**
     * Called by the presenter's constructor, which fills the field before initViews calls bind.
     */
    @Override
    public void setPresenter(HomeTabContract.HomeTabPresenter presenter) {
        this.presenter = presenter;
    }


    @Override
    public void onRefreshStateChanged(CustomTwinklingRefreshLayout refreshLayout, int mState) {
        switch (mState) {
            // Any other state leaves both the countdown and the suspend view
            // position unchanged.
            case CustomTwinklingRefreshLayout.STATE_IDLE:
                presenter.startCountdown();
                break;
            case CustomTwinklingRefreshLayout.STATE_TOUCHING:
            case CustomTwinklingRefreshLayout.STATE_SETTLING:
                presenter.stopCountdown();
                // While touching or settling, the countdown stops and the suspend view
                // moves a full width left of its resting X. A 120 px view at 600 moves to 480.
                // Idle restarts the countdown.
                mImgSuspendView.setX(suspendStartX - mImgSuspendView.getWidth());
                break;
            default:
                break;
        }
    }

    @Override
    public void onBannerItemClick(BGABanner banner, ImageView itemView, BannerInfo.BannerInfoDetial model, int position) {
        // The position is logged 1-based, so the first banner (position 0) is reported as "1".
        // Click types are handled in the same way as for the floating image.
        HashMap<String, String> map = new HashMap<>();
        map.put("position", position + 1 + "");
        MobclickAgent.onEvent(getContext(), "SY_03", map);
        if ("1".equals(model.getClick_type())) {
            WebViewActivity.openPage(getActivity(), model.getTitle(), model.getClick_url(), "1".equals(model.getIs_share()));
        } else if ("2".equals(model.getClick_type())) {
        } else if ("3".equals(model.getClick_type())) {
        } else if ("4".equals(model.getClick_type())) {
            ((HomePageActivity) getActivity()).showBulletinDialog(model.getBulletin());
        }
    }

    @Override
    public void onItemClickListener(View itemView, Object item, int position) {
        // Null items and fast repeated clicks are ignored; only click type "1" opens a web page,
        // using the item's name as its title.
        if (item == null) {
            return;
        }
        if (ClickUtil.isFastClick()) return;
        AdText adText = (AdText) item;
        if ("1".equals(adText.getClickType())) {
            WebViewActivity.openPageChecked(getContext(), adText.getName(), adText.getClickUrl());
        } else if ("2".equals(adText.getClickType())) {
        } else if ("3".equals(adText.getClickType())) {
        }
    }

    @Override
    public void setPromptTitle(String title) {
        // Shows the prompt as a toast as well as passing it to the base class.
        super.setPromptTitle(title);
        ToastUtil.getInstance().show(title);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getContext() != null) {
            NetworkChangeManager.getInstance().removeListener(this);
        }
    }

    @Override
    public void onDestroyView() {
        // Timers stop when the view is torn down, but the presenter stays bound until onDestroy,
        // because the cached rootView can be reattached later.
        if (null != presenter) {
            presenter.cancelTimers();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (null != presenter) {
            presenter.unbind();
        }

        super.onDestroy();
    }

    @Override
    public void selectTab(int position) {
        // Smooth-scrolls the pager; this is the only way, besides the indicator, to change pages
        // since swiping is off.
        mViewPager.setCurrentItem(position, true);
    }

    @Override
    public void onDataRefresh(int netWorkType) {
        // Reloads only when the network is available now; the network type argument is not read.
        if (NetUtil.isNetworkAvailable(getContext())) {
            Logger.info("BY000", "HOME TAB onNetChangeListener DATA refresh userinfo ");
            requestData(true);
        }
    }

    @Override
    public void initImmersionBar() {
        super.initImmersionBar();
        // A transparent status bar with light icons, with content drawn under it rather than
        // fitted to the system windows.
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .fitsSystemWindows(false)
                .statusBarColor(R.color.transparent)
                .init();
    }

}
