/*
 * Shows one service's details, its connect and reset controls, a function list and a floating ad,
 * as the view half of a presenter pair. initData creates the presenter and calls bind(), then uses
 * the presenter field at once, so setPresenter must have run by then. A load goes from
 * presenter.loadServiceInfo to showServiceInfo, which then asks for the service state
 * (showServiceState, then setConnectState) and the floating banners (showBanners). The static
 * serviceId and the static flags on AppBroadCastReceiver are state shared outside the instance;
 * onResume reads and clears the quit-session flags to decide whether to show the register dialog
 * or an ad dialog.
 */
package com.lornelia.cloud.app.serviceinfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lornelia.base.widget.dlsnakbar.DLSnackbar;
import com.lornelia.cloud.R;
import com.lornelia.cloud.activity.WebViewActivity;
import com.lornelia.cloud.app.quicklogin.QuickLoginActivity;
import com.lornelia.cloud.bean.BannerInfo;
import com.lornelia.cloud.bean.ServiceInfo;
import com.lornelia.cloud.bean.ServiceInfoAd;
import com.lornelia.cloud.bean.ServiceInfoFun;
import com.lornelia.cloud.bean.ServiceState;
import com.lornelia.cloud.core.base.BaseAcitivity;
import com.lornelia.cloud.core.common.arclayout.ArcLayout;
import com.lornelia.cloud.core.common.component.titlebar.DLTitleBar;
import com.lornelia.cloud.receiver.AppBroadCastReceiver;
import com.lornelia.cloud.util.AppCacheHelper;
import com.lornelia.cloud.util.AppConstants;
import com.lornelia.cloud.util.ClickUtil;
import com.lornelia.cloud.util.ImageLoader;
import com.lornelia.cloud.util.SpUtil;
import com.lornelia.cloud.util.UserUtil;
import com.lornelia.cloud.util.addialog.AdDialog;
import com.lornelia.cloud.util.addialog.bean.AdInfo;
import com.lornelia.cloud.util.addialog.transformer.DepthPageTransformer;
import com.lornelia.cloud.wiget.touch.SuspendAdTouchListener;
import com.lornelia.cloud.wiget.adapter.BannerAdapter;
import com.lornelia.cloud.wiget.adapter.FunctionAdapter;
import com.lornelia.cloud.wiget.dialog.BaseDialogFragment;
import com.lornelia.cloud.wiget.dialog.CommonDialog;
import com.lornelia.cloud.wiget.view.SpacingSpan;
import com.lornelia.gamestream.core.loader.DLImageLoader;
import com.lornelia.gamestream.core.loader.IDLImageCallback;
import com.kf5.sdk.helpcenter.ui.HelpCenterTypeActivity;
import com.fennevia.activity.ActivityStack;
import com.fennevia.util.DateFormatter;
import com.fennevia.util.NetUtil;
import com.fennevia.view.adapter.ItemListAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ServiceInfoActivity extends BaseAcitivity implements ServiceInfoContract.View2,
        ItemListAdapter.OnItemClickListener2 {

    //  当前展示的服务 id
    public static String serviceId;

    /**
     * Fallback for the title bar, arc and arc spacer whenever no color is given or a color fails
     * to parse.
     */
    public static final String DEFAULT_TITLE_COLOR = "#353535";
    /**
     * The key is private, so only the three-argument start can supply an initial title color.
     */
    private final static String TITLE_COLOR_KEY = "KEY_TITILE_COLOR";
    public final static String SERVICE_ID_KEY = "KEY_SERVICE_ID";

    //  悬浮广告数据
    private BannerInfo.BannerInfoDetial suspendAdInfo;

    @BindView(R.id.title_bar)
    DLTitleBar mTitleBar;
    @BindView(R.id.serviceInfoAct_target_view)
    FrameLayout mLoadingTargetView;
    @BindView(R.id.serviceInfoAct_icon)
    ImageView mMainImgView;
    @BindView(R.id.serviceInfoAct_introduce)
    TextView mIntroduceTv;
    @BindView(R.id.serviceInfoAct_content)
    TextView mContentTv;
    @BindView(R.id.serviceInfoAct_recyclerView)
    RecyclerView mRecycView;
    @BindView(R.id.serviceInfoAct_layout)
    ViewGroup mLayoutView;
    @BindView(R.id.serviceInfoAct_suspend_ad)
    ImageView mSuspendAd;
    @BindView(R.id.serviceInfoAct_overnight_layout)
    LinearLayout mOvernightLayout;
    @BindView(R.id.serviceInfoAct_overnight_btn)
    TextView mOvernightBtn;
    @BindView(R.id.serviceInfoAct_connect_right)
    View mConnectRightView;
    @BindView(R.id.serviceInfoAct_connect)
    TextView mConnectTv;
    @BindView(R.id.serviceInfoAct_reset)
    TextView mResetTv;
    @BindView(R.id.serviceInfoAct_connect_layout)
    LinearLayout mConnectLayout;
    @BindView(R.id.serviceInfoAct_guide)
    RelativeLayout mGuideLayout;
    @BindView(R.id.serviceInfoAct_listview)
    ListView mListView;

    @BindView(R.id.serviceInfoAct_logout)
    TextView mLogoutTv;
    @BindView(R.id.serviceInfoAct_arcLayout)
    ArcLayout mArcLayout;
    @BindView(R.id.serviceInfoAct_view_arc_space)
    View mArcSpace;
    /**
     * Stays null until setPresenter is called; the lifecycle callbacks near the end check for null
     * before using it.
     */
    private ServiceInfoContract.Presenter presenter;
    private ServiceInfo serviceInfo;
    private FunctionAdapter functionAdapter;
    private BannerAdapter bannerAdapter;
    private SuspendAdTouchListener suspendAdTouchListener;
    /**
     * Replaced on every showServiceInfo and handed back to the presenter through getPopUpInfo.
     */
    private ServiceInfoAd popUpInfo;

    /**
     * Comes from ServiceState. 1 gives the discounted connect label and the change-server logout
     * text; 0 gives the release text. Any other value leaves the logout label unchanged and makes
     * logoutClicked do nothing.
     */
    private int mode;
    /**
     * Empty until the first state arrives. onConnectResult compares these, and reset and release
     * requests pass them to the presenter.
     */
    private String cid = "";
    private String connectType = "";
    private List<ServiceInfo.GameLabel> gameLabels;
    /**
     * Written only after a color parses, so showServiceInfo can tell whether an intent color
     * already took effect.
     */
    private String titleColor;
    /**
     * Holds the last value passed to setConnectState; resetClicked uses it to refuse a repair.
     */
    private boolean restarting;

    @Override
    public void onDataRefresh(int netWorkState) {
        // The netWorkState argument is ignored. The reload happens only if the network is
        // available now.
        if (NetUtil.isNetworkAvailable(this)) {
            presenter.loadServiceInfo(serviceId);
        }
    }

    @Override
    public void setPresenter(ServiceInfoContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected View getLoadingTarget() {
        return mLoadingTargetView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_serviceinfo_new;
    }

    @Override
    protected void initData(@NonNull Bundle bundle) {
        // Must come before any use of the presenter field below.
        new ServiceInfoPresenter(this).bind();

        // The intent extra wins. Without it, the static value left by start or an earlier instance
        // is kept.
        String savedServiceId = getIntent().getStringExtra(SERVICE_ID_KEY);
        if (savedServiceId != null) {
            serviceId = savedServiceId;
        }
        presenter.loadServiceInfo(serviceId);

        // Clears the flag, so onResume shows a quit-session ad only for events that arrive after
        // this screen is set up.
        AppBroadCastReceiver.quitSessionReceived = false;

        ///////////////////   arclayout
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.serviceInfoAct_frame_arclayout);
        // A negative top margin equal to the px5 dimension moves the arc frame up by that amount,
        // over the view laid out before it in the LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();
        layoutParams.topMargin = (int) -mMainImgView.getContext().getResources().getDimension(R.dimen.px5);
        frameLayout.setLayoutParams(layoutParams);

        functionAdapter = new FunctionAdapter(this, this);
        mListView.setAdapter(functionAdapter);

        bannerAdapter = new BannerAdapter(this, mRecycView);
        // Banners from the service info appear in mRecycView but do not rotate on their own.
        bannerAdapter.setAutoPlay(false);

        suspendAdTouchListener = new SuspendAdTouchListener(mSuspendAd, 5);
        suspendAdTouchListener.setOnSuspendClickListener(new SuspendAdTouchListener.OnSuspendClickListener() {
            @Override
            public void onSuspendClick() {
                //  Umeng 统计
                MobclickAgent.onEvent(ServiceInfoActivity.this, "FW_02");
                suspendAdClicked();
            }
        })
                .setDraggable(false);
        mSuspendAd.setOnTouchListener(suspendAdTouchListener);
        mTitleBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs after the first layout pass. It sets the ad's top bound to the status bar
                // height, then removes itself so later layouts do not repeat it.
                suspendAdTouchListener.setVerticalBounds(AppConstants.STATUS_BAR_HEIGHT, 0);
                mTitleBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        /////////////////// 设置标题栏颜色
        String title_color = getIntent().getStringExtra(TITLE_COLOR_KEY);
        // Applied before any data arrives. A null, empty or unparseable value gives the default
        // color.
        applyTitleColor(title_color);

        mTitleBar.setOnTitleBarClickListener(new DLTitleBar.TitleBarClickListener() {
            @Override
            public void onTitleBarClick(View v, int position, String text) {
                // Title bar positions 1 and 2 close the screen; clicks at any other position are
                // ignored.
                if (position == 1 || position == 2) {
                    ServiceInfoActivity.this.finish();
                }
            }
        });

        // The guide appears only when the stored flag is true, and the default is false. hideGuide
        // writes false, so once it is dismissed this code never shows it again.
        boolean showGuide = (boolean) SpUtil.get(this, "key_show_serviceinfo_guide", false);
        if (showGuide) {
            mGuideLayout.setVisibility(View.VISIBLE);
        } else {
            mGuideLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the first one right after initData.
        presenter.cacheQuitAd();

        // A visitor who quit gets the register dialog instead of the ad. The quit-session ad flags
        // stay set in that case, so the ad can still appear on a later resume.
        if (UserUtil.getUserType().equals("visitor") && AppBroadCastReceiver.isVisitorQuit) {
            AppBroadCastReceiver.isVisitorQuit = false;
            showRegisterHintDialog();
        } else {
            // All three conditions must hold. If the flag is set but either URL is empty, nothing
            // is cleared and nothing is shown.
            if (AppBroadCastReceiver.quitSessionReceived
                    && !TextUtils.isEmpty(AppBroadCastReceiver.quitSessionAdImgUrl)
                    && !TextUtils.isEmpty(AppBroadCastReceiver.quitSessionAdClickUrl)) {
                // The flag and both URLs are reset before the dialog is built, so each received
                // event yields at most one ad dialog.
                AppBroadCastReceiver.quitSessionReceived = false;

                List<AdInfo> adInfoList = new ArrayList<>();
                AdInfo info = new AdInfo();
                info.setUrl(AppBroadCastReceiver.quitSessionAdClickUrl);
                info.setActivityImg(AppBroadCastReceiver.quitSessionAdImgUrl);
                AppBroadCastReceiver.quitSessionAdImgUrl = "";
                AppBroadCastReceiver.quitSessionAdClickUrl = "";
                adInfoList.add(info);

                AdDialog adDialog = new AdDialog(this, adInfoList);
                adDialog.setAdClickListener(new AdDialog.AdClickListener() {
                    @Override
                    public void onAdClick(View v, AdInfo adInfo) {
                        //  Umeng 统计
                        MobclickAgent.onEvent(ServiceInfoActivity.this, "FW_07");

                        //              通过 WebViewActivity 打开url
                        WebViewActivity.openPageChecked(ServiceInfoActivity.this, adInfo.getTitle(), adInfo.getUrl());
                    }
                });
                // A closing Activity gets no dialog, but the event has already been consumed
                // above.
                if (!isFinishing()) {
                    adDialog.setDialogMargin(42)
                            .setPageTransformer(new DepthPageTransformer())
                            .setBlurRadius(0.0)
                            .setOutsideCancel(true)
                            .setWidthRatio(0.699f)
                            .show(-1);
                }
            }
        }
    }

    public static void start(Context context, String serviceid) {
        // Sets the shared id before the new Activity exists and also puts it in the intent, where
        // initData reads it back.
        serviceId = serviceid;

        Intent intent = new Intent(context, ServiceInfoActivity.class);
        intent.putExtra(SERVICE_ID_KEY, serviceid);
        context.startActivity(intent);
    }

    public static void start(Context context, String serviceid, String titleColor) {
        // Same as the two-argument start, plus the title color that initData applies.
        serviceId = serviceid;

        Intent intent = new Intent(context, ServiceInfoActivity.class);
        intent.putExtra(SERVICE_ID_KEY, serviceid);
        intent.putExtra(TITLE_COLOR_KEY, titleColor);
        context.startActivity(intent);
    }

    @Override
    public void showServiceInfo(ServiceInfo serviceInfo) {
        // Null data leaves the screen as it is and skips the state and banner requests that would
        // follow.
        if (serviceInfo == null) {
            return;
        }

        this.serviceInfo = serviceInfo;

        // The server color applies only when no intent color was applied. titleColor is set only
        // on a successful parse, so an invalid intent color lets the server color take over.
        if (TextUtils.isEmpty(titleColor) && serviceInfo.getExtra_configure() != null) {
            applyTitleColor(serviceInfo.getExtra_configure().getTitle_color());
        }

        // The main image is loaded as a square, the px120 dimension in pixels on each side, with a
        // rounding argument of 5.
        int size = getResources().getDimensionPixelOffset(R.dimen.px120);
        ImageLoader.loadRoundImage(this, mMainImgView, serviceInfo.getPic_service_main(), size, size, 5);
        mTitleBar.setTitle(serviceInfo.getName());
        mIntroduceTv.setText(serviceInfo.getIntro());
        mContentTv.setText(serviceInfo.getDesc());
        // The first label's game mark is what connect, reset and overnight clicks later send.
        gameLabels = serviceInfo.getGameList();
        // A null or empty function list hides the list view instead of showing it empty.
        if (serviceInfo.getProductFunc() != null && serviceInfo.getProductFunc().size() != 0) {
            mListView.setVisibility(View.VISIBLE);
            functionAdapter.setItems(serviceInfo.getProductFunc());
        } else {
            mListView.setVisibility(View.GONE);
        }

        bannerAdapter.setBanners(serviceInfo.getPic_service_info());

        popUpInfo = serviceInfo.getPopUpInfo();

        // State and floating banners are requested only once service info has arrived; banners are
        // keyed by service_code.
        presenter.loadServiceState();

        presenter.loadSuspendBanners(serviceInfo.getService_code());
    }

    @Override
    public void showBanners(List<BannerInfo.BannerInfoDetial> bannerInfos) {
        // A null or empty list hides the ad and leaves the stored date and the cache untouched.
        if (bannerInfos == null || bannerInfos.isEmpty()) {
            mSuspendAd.setVisibility(View.GONE);
            return;
        }

        // Rule "1" shows the ad on every call. Rule "2" shows it only when no date is stored or
        // diffDays reports a positive difference from the stored day (format yyyy/MM/dd). So a
        // date stored earlier today blocks it, while one from a past day allows it. Every other
        // rule hides the ad.
        boolean showSuspendAd = false;
        DateFormatter showSuspendAdTimeFormatter = new DateFormatter("yyyy/MM/dd", System.currentTimeMillis());
        String showedTime = AppCacheHelper.getString("key_service_suspend_showed_time") + "";
        // Only the first banner is ever used; the rest are only cached.
        suspendAdInfo = bannerInfos.get(0);

        if ((TextUtils.isEmpty(showedTime) ||
                showSuspendAdTimeFormatter.diffDays(showedTime) > 0)
                && "2".equals(suspendAdInfo.getShow_rule())) {
            showSuspendAd = true;
        }
        if ("1".equals(suspendAdInfo.getShow_rule())) {
            showSuspendAd = true;
        }

        if (showSuspendAd) {
            // Hidden until its image loads. The success callback then reveals it, but only for
            // non-visitors; an empty image URL keeps it hidden.
            mSuspendAd.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(suspendAdInfo.getAd_image())) {
                DLImageLoader.getInstance().displayImage(mSuspendAd, suspendAdInfo.getAd_image(), new IDLImageCallback() {
                    @Override
                    public void onSuccess() {
                        if (UserUtil.getUserType().equals("visitor")) {
                            mSuspendAd.setVisibility(View.GONE);
                        } else {
                            mSuspendAd.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onSuccess(String s, Bitmap bitmap) {
                    }

                    @Override
                    public void onFail(Throwable throwable) {
                    }
                });
            }
        } else {
            mSuspendAd.setVisibility(View.GONE);
        }

        // Visitors never see the floating ad; for others, the image load above decides.
        if (UserUtil.getUserType().equals("visitor")) {
            mSuspendAd.setVisibility(View.GONE);
        }

        // Today's date is stored on every non-empty call, even when the ad was not shown, so the
        // daily check for rule "2" counts from the last call.
        AppCacheHelper.putString("key_service_suspend_showed_time", showSuspendAdTimeFormatter.toString());

        // The whole list is cached, not just the first banner shown above.
        AppCacheHelper.saveBannerList(bannerInfos, "key_service_suspend");
    }

    @Override
    public void showServiceState(ServiceState serviceState) {
        // The values are stored as strings because onConnectResult and the repair, release and
        // change-server requests take strings.
        cid = serviceState.getCid() + "";
        connectType = serviceState.getC_type() + "";
        mode = serviceState.getMode();

        // The overnight button appears only when time_slot_status is exactly 1.
        if (serviceState.getTime_slot_status() == 1) { //优惠时段可以展示
            mOvernightLayout.setVisibility(View.VISIBLE);
        } else {
            mOvernightLayout.setVisibility(View.GONE);
        }

        // Status 0 means the computer can be used directly. Statuses 1 and 2 also ask the
        // presenter whether it is fixed. Any other status leaves the buttons as they were.
        switch (serviceState.getStatus()) {
            case 0://表示未连接计算机
                setConnectState(true, false);
                break;
            case 1://表示已连接计算机
                setConnectState(false, false);
                presenter.askIfFixed();
                break;
            case 2://表示计算机重启中
                setConnectState(false, true);
                presenter.askIfFixed();
                break;
        }
    }

    /**
     * 设置连接按钮的状态
     *
     * @param isUse      true：可直接连接使用
     * @param restarting true：重启中
     */
    @Override
    public void setConnectState(boolean isUse, boolean restarting) {
        // Saved so resetClicked can refuse a repair while a restart is running.
        this.restarting = restarting;

        // When directly usable, reset turns INVISIBLE and still takes its space, while logout is
        // GONE and frees its space.
        if (isUse) {
            mResetTv.setVisibility(View.INVISIBLE);
            mLogoutTv.setVisibility(View.GONE);
            mConnectTv.setVisibility(View.VISIBLE);
            mConnectRightView.setVisibility(View.VISIBLE);
        } else {
            mResetTv.setVisibility(View.VISIBLE);
            mLogoutTv.setVisibility(View.VISIBLE);
            mConnectTv.setVisibility(View.VISIBLE);
            mConnectRightView.setVisibility(View.GONE);
        }

        if (restarting) {
            mConnectTv.setText(getString(R.string.restarting));
            mConnectTv.setBackground(getResources().getDrawable(R.drawable.shape_reseting_btn));
        } else {
            if (mode == 1) {
                // The span runs from index 4 to the end, 4 to 10 for this 10-character text. It
                // adds px25 spacing around the parenthesized part that follows the first four
                // characters.
                SpannableStringBuilder ssb = new SpannableStringBuilder("连接使用(优惠时段)");
                int space = (int) getResources().getDimension(R.dimen.px25);
                ssb.setSpan(new SpacingSpan(space), 4, ssb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                mConnectTv.setText(ssb);
                mConnectTv.setBackground(getResources().getDrawable(R.drawable.dl_shape_overnight_btn_bg));
            } else {
                mConnectTv.setText(getString(R.string.use));
                mConnectTv.setBackground(getResources().getDrawable(R.drawable.selector_login_btn));
            }
        }

        // Clicks are disabled during a restart, so connectClicked cannot fire then.
        mConnectTv.setClickable(!restarting);

        // A mode other than 0 or 1 keeps whatever logout text was set before.
        if (mode == 1) {
            mLogoutTv.setText(getString(R.string.changeServer));
        } else if (mode == 0) {
            mLogoutTv.setText(getString(R.string.release_computer));
        }
    }

    @Override
    protected void onConnectResult(String cid, String connectType) {
        super.onConnectResult(cid, connectType);
        //已连接状态下显示重置按钮
        if (TextUtils.equals(cid, this.cid) && TextUtils.equals(connectType, this.connectType)) {
            setConnectState(false, false);
        }
    }

    @Override
    public ServiceInfoAd getPopUpInfo() {
        return popUpInfo;
    }

    @Override
    public String getServiceTitle() {
        // Returns the name set by showServiceInfo, or whatever title the bar had before data
        // arrived.
        return mTitleBar.getTitle();
    }

    @Override
    public String getServiceId() {
        return serviceId;
    }

    @Override
    public ViewGroup getContentLayout() {
        return mLayoutView;
    }

    @Override
    public void showRegisterHintDialog() {
        // Tapping the dialog image opens quick login with argument 1 and dismisses the dialog; a
        // touch outside cancels it.
        CommonDialog.newInstance()
                .setLayoutResId(R.layout.dialog_hint_register)
                .setOnViewCreatedListener(new CommonDialog.OnViewCreatedListener() {
                    @Override
                    public void onViewCreated(final BaseDialogFragment.DialogViewHolder viewHolder, final BaseDialogFragment dialog) {
                        viewHolder.setOnClickListener(R.id.hint_imageview, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (dialog != null) {
                                    QuickLoginActivity.start(ServiceInfoActivity.this, 1);
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                })
                .setDimAmount(0.6f)
                .setCancelableOnTouchOutside(true)
                .setSideMarginDp((int) getResources().getDimension(R.dimen.px30))
                .showDialog(getSupportFragmentManager());
    }

    private void applyTitleColor(String titleColor) {
        // Color.parseColor throws on bad input, and the catch then applies the default. titleColor
        // changes only on success, so a failed value leaves the earlier one in place.
        if (!TextUtils.isEmpty(titleColor)) {
            try {
                mTitleBar.setBackgroundColor(Color.parseColor(titleColor));
                mArcLayout.setColor(Color.parseColor(titleColor));
                mArcSpace.setBackground(new ColorDrawable(Color.parseColor(titleColor)));
                this.titleColor = titleColor;
            } catch (Exception e) {
                mTitleBar.setBackgroundColor(Color.parseColor(DEFAULT_TITLE_COLOR));
                mArcLayout.setColor(Color.parseColor(DEFAULT_TITLE_COLOR));
                mArcSpace.setBackground(new ColorDrawable(Color.parseColor(DEFAULT_TITLE_COLOR)));
            }
        } else {
            mTitleBar.setBackgroundColor(Color.parseColor(DEFAULT_TITLE_COLOR));
            mArcLayout.setColor(Color.parseColor(DEFAULT_TITLE_COLOR));
            mArcSpace.setBackground(new ColorDrawable(Color.parseColor(DEFAULT_TITLE_COLOR)));
        }


    }

    /**
     * 提示
     *
     * @param message 消息
     */
    @Override
    public void showMessage(String message, int action, int colorType) {
        // The snackbar attaches to the window's decor view; action picks one of its predefined
        // styles.
        DLSnackbar.make(getWindow().getDecorView(), message, colorType)
                .setPreDefinedStyle(action).show();
    }


    @Override
    public void showToast(String msg) {
        // Despite the name, the message goes to the base class prompt title.
        setPromptTitle(msg);
    }

    @OnClick(R.id.serviceInfoAct_suspend_ad)
    public void suspendAdClicked() {
        // suspendAdInfo stays null until showBanners receives a non-empty list, so a click before
        // then does nothing.
        if (ClickUtil.isFastClick() || null == suspendAdInfo) {
            return;
        }
        // Click type "4" shows the bulletin. Type "1" opens the page and allows sharing only when
        // is_share is "1". Any other type does nothing.
        if ("4".equals(suspendAdInfo.getClick_type())) {
            showBulletinDialog(suspendAdInfo.getBulletin());
        } else if ("1".equals(suspendAdInfo.getClick_type())) {
            WebViewActivity.openPage(this, "", suspendAdInfo.getClick_url(), "1".equals(suspendAdInfo.getIs_share()));
        }
    }

    //连接
    @OnClick({R.id.serviceInfoAct_connect, R.id.serviceInfoAct_connect_right})
    public void connectClicked() {
        if (ClickUtil.isFastClick()) {
            return;
        }

        // Connecting also dismisses the guide and saves that choice, just as tapping the guide
        // does.
        if (mGuideLayout.getVisibility() == View.VISIBLE) {
            hideGuide();
        }
        // Without game labels the presenter receives a null game mark.
        String gMark = null;
        if (null != gameLabels && gameLabels.size() > 0) {
            gMark = gameLabels.get(0).getG_mark();
        }
        // Clears any overnight flag left on the presenter by an earlier overnight click. It must
        // run before connectWithGameMark.
        presenter.setOvernightMode(false);
        presenter.connectWithGameMark(gMark);
    }

    //重置
    @OnClick(R.id.serviceInfoAct_reset)
    public void resetClicked() {
        if (ClickUtil.isFastClick()) {
            return;
        }

        // During a restart, no repair request is sent; only a prompt appears.
        if (restarting) {
            setPromptTitle(getString(R.string.restarting_do_later));
        } else {
            String gMark = null;
            if (null != gameLabels && gameLabels.size() > 0) {
                gMark = gameLabels.get(0).getG_mark();
            }

            // The game mark is handed to the presenter first, then the repair is requested with
            // the stored cid and connection type.
            presenter.setGameMark(gMark);
            presenter.repairService(cid, connectType);
        }
    }

    @OnClick(R.id.serviceInfoAct_logout)
    public void logoutClicked() {
        if (ClickUtil.isFastClick()) {
            return;
        }

        // Mode 0 asks for release text with the cid and type, and mode 1 asks for change-server
        // text with the cid alone. Other modes send nothing.
        if (mode == 0) {
            presenter.requestReleaseText(cid, connectType);
        } else if (mode == 1) {
            presenter.requestChangeServerText(cid);
        }
    }

    @OnClick(R.id.serviceInfoAct_overnight_btn)
    public void overnightModeClicked() {
        if (ClickUtil.isFastClick()) {
            return;
        }

        String gMark = null;
        if (null != gameLabels && gameLabels.size() > 0) {
            gMark = gameLabels.get(0).getG_mark();
        }
        // Same path as connectClicked, but with the overnight flag set before the connect call.
        presenter.setOvernightMode(true);
        presenter.connectWithGameMark(gMark);
    }

    @OnClick(R.id.serviceInfoAct_guide)
    public void guideClide() {
        hideGuide();
    }

    private void hideGuide() {
        // Writes false to the key initData reads, so the guide stays hidden from then on.
        SpUtil.put(this, "key_show_serviceinfo_guide", false);
        mGuideLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onQueueOrder(String order) {
        super.onQueueOrder(order);
        // These base class callbacks check for null, since they may run while the presenter is
        // unset.
        if (presenter != null) {
            presenter.updateQueueNumber(order);
        }
    }

    @Override
    protected void onWaitReset() {
        super.onWaitReset();
        if (presenter != null) {
            presenter.dismissQueueDialog();
        }
    }

    @Override
    protected void onServerReset() {
        super.onServerReset();
        if (presenter != null) {
            presenter.cacheQuitAd();
        }
    }

    //  处理 item 点击事件
    @Override
    public void onItemClick(View view, int position) {
        if (ClickUtil.isFastClick()) {
            return;
        }

        // Visitors are sent to quick login for any item, before position or item type are looked
        // at.
        if (UserUtil.getUserType().equals("visitor")) {    //游客模式
            QuickLoginActivity.start(ServiceInfoActivity.this, 1);
        } else {    //登陆模式
            // The position 1 event is logged before the bounds check below.
            if (position == 1) {
                //  Umeng 统计
                MobclickAgent.onEvent(getContext(), "FW_01");
            }
            if (position < 0 || position > functionAdapter.getItems().size() - 1) {//删去这一行有问题，会造成数组越界异常
                return;
            }
            // The cast expects the adapter to hold ServiceInfoFun items, as showServiceInfo
            // supplies from getProductFunc.
            ServiceInfoFun info = (ServiceInfoFun) functionAdapter.getItems().get(position);
            if (null != info) {
                // Click type "1" opens click_url with no title. Type "2" acts only when click_url
                // is "kefuActivity", opening customer service. Other types and values are ignored.
                if ("1".equals(info.getClick_type())) {
                    //              通过 WebViewActivity 打开url
                    WebViewActivity.openPageChecked(ServiceInfoActivity.this, null, info.getClick_url());
                } else if ("2".equals(info.getClick_type())) {//  打开自定义页面
                    if ("kefuActivity".equals(info.getClick_url())) {//          客服
                        if ("visitor".equals(UserUtil.getUserType())) {//游客通过网页打开客服
                            WebViewActivity.openPageChecked(getContext(),
                                    getString(R.string.service_center), "https://help.example/kchat/");
                        } else {
                            getContext().startActivity(new Intent(getContext(), HelpCenterTypeActivity.class));
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the quit-session flag on the way out, so a pending event does not carry over to
        // the next instance's onResume.
        AppBroadCastReceiver.quitSessionReceived = false;
        if (presenter != null)
            presenter.unbind();
    }
}
