/*
 * Shows the user's profile tab inside HomePageActivity: avatar, name, VIP level, balances, an ad
 * banner, and entries that open web pages, dialogs or other screens. A MineTabPresenter built in
 * setupViews hands itself back through setPresenter, loads data, and answers through showUserInfo,
 * showBanners, showError and hideLoading. Most entries first pass blockIfNoNetwork, and visitors
 * are sent to QuickLoginActivity instead. redDotMap holds the pending reasons for a badge, and
 * updateRedDot turns it into the bottom-tab dot on the host. The recharge click,
 * onNewMessageChanged and onActivityResult add or remove those reasons.
 */
package com.lornelia.cloud.app.home.minetab;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lornelia.cloud.App;
import com.lornelia.cloud.R;
import com.lornelia.cloud.activity.WebViewActivity;
import com.lornelia.cloud.app.about.AboutUsActivity;
import com.lornelia.cloud.app.accountinfo.AccountInfoActivity;
import com.lornelia.cloud.app.home.HomePageActivity;
import com.lornelia.cloud.app.message.MessageActivity;
import com.lornelia.cloud.app.quicklogin.QuickLoginActivity;
import com.lornelia.cloud.app.setting.SettingActivity;
import com.lornelia.cloud.bean.BannerInfo;
import com.lornelia.cloud.bean.UserInfo;
import com.lornelia.cloud.core.base.BaseImmersionFragment;
import com.lornelia.cloud.util.AppCacheHelper;
import com.lornelia.cloud.util.AppConstants;
import com.lornelia.cloud.util.ClickUtil;
import com.lornelia.cloud.util.SpUtil;
import com.lornelia.cloud.util.UserUtil;
import com.lornelia.cloud.wiget.dialog.CommentDialog;
import com.lornelia.cloud.wiget.dialog.FeedbackDialog;
import com.lornelia.cloud.wiget.dialog.MessageDialog;
import com.lornelia.cloud.wiget.dialog.TipDialog;
import com.lornelia.dlbaselib.immersionbar.ImmersionBar;
import com.lornelia.gamestream.core.loader.DLImageLoader;
import com.lornelia.gamestream.core.loader.IDLImageCallback;
import com.lornelia.gamestream.core.utils.ToastUtil;
import com.kf5.sdk.helpcenter.ui.HelpCenterTypeActivity;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.fennevia.util.NetUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MineTabFragment extends BaseImmersionFragment implements View.OnClickListener, HomePageActivity.LoginStateListener, MineTabContract.View {

    /**
     * Index of this tab in the host's bottom navigation, passed to both setTabTip and
     * setTabRedDot.
     */
    private static final int tabPosition = 2;

    /**
     * Keys into redDotMap. Each key that is present is one pending reason for the tab dot; the
     * stored values are never read, and only the key set and the map size matter.
     */
    private static final String redDotMessageKey = "redDotMessage";
    private static final String redDotRechargeKey = "redDotRecharge";

    @BindView(R.id.home_bar)
    View mHomeBar;

    @BindView(R.id.minetab_setting)
    ImageView mSetting;

    @BindView(R.id.minetab_msg)
    ImageView mMsg;

    @BindView(R.id.minetab_next_growth_hint)
    TextView mNextGrowth;

    @BindView(R.id.minetab_img_ad)
    ImageView mImageAd;

    @BindView(R.id.minetab_medal)
    ImageView mMedalIcon;

    @BindView(R.id.minetab_recharge_reddot)
    View mRedDot;

    @BindView(R.id.minetab_daily_check_in)
    LinearLayout mLlDailyCheckIn;

    @BindView(R.id.minetab_userImg)
    ImageView mHeadPortrait;//用户头像

    @BindView(R.id.minetab_username)
    TextView mUserNameTv;//用户名

    @BindView(R.id.minetab_refreshlayout)
    TwinklingRefreshLayout mRefreshLayout;

    @BindView(R.id.mintab_user_level)
    ImageView mUserVipLevel;//用户会员等级

    @BindView(R.id.minetab_integral_yundou_text)
    TextView mYundouTv;//云豆余额

    @BindView(R.id.minetab_integral_integral_text)
    TextView mIntegralTv;//积分余额

    @BindView(R.id.minetab_integral_growth_text)
    TextView mGrowthTv;//成长值

    @BindView(R.id.minetab_coupon_text)
    TextView mCouponTv;//优惠券数

    @BindView(R.id.minetab_share_prize_icon)
    ImageView mSharePrizeIcon;

    @BindView(R.id.minetab_share_prize)
    View mSharePrize;

    @BindView(R.id.mine_tab_share_prize_text)
    TextView mSharePrizeText;

    private View rootView;

    /**
     * Lets onResume skip its refresh on the first call, which comes right after the initial load
     * in setupViews.
     */
    private boolean firstResume = true;

    /**
     * Null until setupViews builds the presenter. refreshData and onDestroy check for null, but
     * the click handlers assume the view and presenter already exist.
     */
    private MineTabContract.Presenter presenter;

    /**
     * Created on first need and then reused by later taps, as is commentDialog below.
     */
    private TipDialog tipDialog;

    private CommentDialog commentDialog;

    /**
     * First banner from the latest non-empty showBanners call. While it is null, taps on the ad
     * image do nothing.
     */
    private BannerInfo.BannerInfoDetial banner;//广告图的信息

    /**
     * Pending dot reasons keyed by redDotMessageKey and redDotRechargeKey. Every change to it is
     * followed by updateRedDot, and only when the key was actually added or removed.
     */
    private Map<String, String> redDotMap = new HashMap<>();

    /**
     * The arguments bundle is empty; no code here reads it.
     */
    public static MineTabFragment newInstance() {
        Bundle args = new Bundle();
        MineTabFragment fragment = new MineTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a HomePageActivity; the cast throws otherwise. Registering here lets
        // new-message changes reach this fragment before its view exists.
        HomePageActivity activity = (HomePageActivity)context;
        activity.messageListener = this;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept for the fragment's lifetime, so binding, setupViews and
        // presenter creation run once per instance. On later calls the view is detached from its
        // old parent first, because a view can have only one parent and adding it again would
        // throw.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_minetab, container, false);
            ButterKnife.bind(this, rootView);
            setupViews();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void setupViews() {
        // If the host says the tab was already entered, the coupon badge is shown and updateRedDot
        // then clears the dot. Otherwise the badge is hidden, with -1 passed as no background.
        if (isTabReady()) {
            setTabBadge(View.VISIBLE, R.mipmap.dl_coupon_imgtip);
            updateRedDot();
        } else {
            setTabBadge(View.GONE, -1);
        }

        // Sizes the mHomeBar spacer to the status bar. The context must be the hosting Activity
        // for the cast to succeed.
        ImmersionBar.setStatusBarView((Activity) getContext(), mHomeBar);
        // 构造时通过 setPresenter 回填 presenter
        new MineTabPresenter(this);
        // bind must come after the constructor, because presenter is only assigned through
        // setPresenter during that constructor.
        presenter.bind();
        // 设置每日签到按钮点击事件
        mLlDailyCheckIn.setOnClickListener(this);
        // Visitors get fixed login-prompt texts and the visitor avatar. Signed-in users get the
        // cached info at once, before the presenter's load returns.
        if ("visitor".equals(UserUtil.getUserType())) {
            mUserVipLevel.setVisibility(View.GONE);//游客模式没有会员等级
            mNextGrowth.setText(R.string.minetab_click_login_hint);
            mUserNameTv.setText(getString(R.string.minetab_click_login));
            mHeadPortrait.setImageResource(R.mipmap.visitor_img);
        } else {
            mUserVipLevel.setVisibility(View.VISIBLE);
            // 设置用户信息
            showUserInfo(AppCacheHelper.getUserInfo());
        }
        // 更新云豆充值红点状态
        if (!AppCacheHelper.hasClickedChargeToday()) {
            // Until a recharge tap is recorded for today, the dot is shown and "yes" is stored in
            // preferences. The map entry is added only if missing, so running setup again makes no
            // extra updateRedDot call.
            mRedDot.setVisibility(View.VISIBLE);
            SpUtil.putString(getContext(), "key_minetab_show_recharge_reddot", "yes");
            if (!redDotMap.containsKey(redDotRechargeKey)) {
                redDotMap.put(redDotRechargeKey, "recharge");
                updateRedDot();
            }
        }
        // TwinklingRefreshLayout 样式
        ProgressLayout headerProgressView = new ProgressLayout(getContext());
        // Pull-down refresh only: load-more and the bottom overscroll are turned off.
        mRefreshLayout.setHeaderView(headerProgressView);
        mRefreshLayout.setOverScrollBottomShow(false);
        mRefreshLayout.setEnableLoadmore(false);
        // 设置 TwinklingRefreshLayout 下拉刷新监听器
        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshlayout) {
                // A pull that comes too soon after the last one only stops the animation.
                // Otherwise the presenter reloads everything, and the animation ends later through
                // hideLoading, which showUserInfo, showBanners and showSuccessFlag call.
                if(ClickUtil.isFastRefresh()){
                    hideLoading();
                }else {
                    presenter.refreshAll();//刷新所有内容
                }
            }
        });
    }

    // 是否进入个人中心页面
    private boolean isTabReady() {
        // Reads a flag owned by the host. This fragment only reads it; it never sets it.
        return ((HomePageActivity)getContext()).firstEntryMineTab;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads user info on every resume after the first, unless the host reports being in the
        // background. Example: the tab opens (first resume, skipped), the user opens
        // AccountInfoActivity and returns, and that second resume calls refreshData.
        if (!firstResume && !((HomePageActivity)getContext()).inBackground) {
            refreshData();
        }
        if (firstResume) {
            firstResume = false;
        }
    }

    public void refreshData() {
        // presenter is still null if no view was ever created, so this call is then a no-op.
        if (presenter != null) {
            presenter.loadUserInfo();//刷新用户信息
        }
    }

    //进入优惠券列表
    @OnClick(R.id.minetab_coupon)
    public void couponClicked() {
        // ClickUtil.isFastClick drops rapid repeat taps. The analytics event is logged before the
        // coupon page opens.
        if (!ClickUtil.isFastClick()) {
            MobclickAgent.onEvent(getContext(), "WD_KQ");//友盟统计
            WebViewActivity.openPageChecked(getContext(), getString(R.string.minetab_coupon), AppConstants.COUPON_LIST_URL);
        }
    }

    // 点击头像和用户名，进入账号信息
    @OnClick({R.id.minetab_userImg, R.id.minetab_username, R.id.minetab_next_growth_hint})
    public void userClicked() {
        // A visitor is sent to quick login with mode 1 and the home activity is finished. A
        // signed-in user gets the account info screen.
        if ("visitor".equals(UserUtil.getUserType())) {
            QuickLoginActivity.start(getContext(), 1);
            ((HomePageActivity)getContext()).finish();
        } else {
            startActivity(new Intent(getContext(), AccountInfoActivity.class));
        }
    }

    @OnClick(R.id.minetab_yundou_recharge)
    public void onYundouRechargeClicked() {
        // blockIfNoNetwork returns true both when there is no network and on a fast repeat tap, so
        // in the second case the handler simply stops without a message.
        if (blockIfNoNetwork()) return;
        if ("visitor".equals(UserUtil.getUserType())) {
            QuickLoginActivity.start(getContext(), 1);
        } else {
            // The dot, the preference and the map are cleared together so the tab dot and this
            // page's dot stay consistent. The per-day cache key is what makes hasClickedChargeToday
            // true on the next setup.
            mRedDot.setVisibility(View.GONE);
            // Stores "no" under the same preference key that setupViews sets to "yes", and removes
            // the recharge reason so the tab dot can turn off.
            SpUtil.putString(getContext(), "key_minetab_show_recharge_reddot", "no");
            if (redDotMap.containsKey(redDotRechargeKey)) {
                redDotMap.remove(redDotRechargeKey);
                updateRedDot();
            }
            MobclickAgent.onEvent(getContext(), "WD_01");
            AppCacheHelper.putString("key_clicked_charge_per_day", "1");//去过充值
            // Logged and cached before the page opens, so today's click is recorded even if the
            // edition shows the tip dialog instead.
            openRechargeOrDialog(getString(R.string.minetab_yundou_recharge), AppConstants.ADD_MONEY_URL);
        }
    }

    // 打开充值或弹框(按版本区分)
    private void openRechargeOrDialog(String title, String addMoneyUrl) {
        // Edition type "1" opens the given page in the web view, and "2" shows the tip dialog. Any
        // other value does nothing.
        if("1".equals(App.getEditionType())) {
            WebViewActivity.openPageChecked(getContext(), title, addMoneyUrl);
        }else if("2".equals(App.getEditionType())) {
            if (tipDialog == null) {
                tipDialog = new TipDialog(getContext());
            }
            tipDialog.show();
        }
    }

    @OnClick(R.id.minetab_offical_mall)
    public void onOfficalMallClicked() {
        if (blockIfNoNetwork()) return;
        MobclickAgent.onEvent(getContext(), "SC_01");
        WebViewActivity.openPageChecked(getContext(), getString(R.string.minetab_offical_mall), AppConstants.SHOP_ENTITY_URL);
    }

    @OnClick(R.id.minetab_comment_prize)
    public void onCommentPrizeClicked() {
        // The dialog and its listener are built once. Both buttons dismiss after acting; the
        // positive one passes the current isAdded() result to the presenter.
        if (commentDialog == null) {
            commentDialog = new CommentDialog(getActivity());
            commentDialog.setListener(new CommentDialog.CommentDialogListener() {
                @Override
                public void onPositiveClick(Dialog dlg) {
                    presenter.openMarket(isAdded());
                    dlg.dismiss();
                }

                @Override
                public void onNegativeClick(Dialog dlg) {
                    openHelpCenter();
                    dlg.dismiss();
                }
            });
        }
        commentDialog.show();
    }

    // 打开帮助中心
    private void openHelpCenter() {
        // Also reached from the online service entry and from the comment dialog's negative
        // button. All of them pass the same network and fast-tap check.
        if (blockIfNoNetwork()) return;
        getContext().startActivity(new Intent(getContext(), HelpCenterTypeActivity.class));
    }

    @OnClick(R.id.minetab_redeem_code)
    public void reddemCodeClicked() {
        if (blockIfNoNetwork()) return;
        if ("visitor".equals(UserUtil.getUserType())) {
            QuickLoginActivity.start(getContext(), 1);
        } else {
            // Like the other web entries, this opens only for a signed-in user on a working
            // network.
            openWebPage(getString(R.string.minetab_redeem_code), AppConstants.EXCHANGE_URL);
        }
    }

    // 统一打开webViewActivity
    private void openWebPage(String title, String url) {
        // Shared by the redeem, share, record and membership entries, all of which go through
        // WebViewActivity.openPageChecked.
        WebViewActivity.openPageChecked(getContext(), title, url);
    }

    // 点击分享得雪花
    @OnClick(R.id.minetab_share_prize)
    public void sharePrizeClicked() {
        // Visitors are sent to quick login instead of the share page.
        if (blockIfNoNetwork()) return;
        if ("visitor".equals(UserUtil.getUserType())) {
            QuickLoginActivity.start(getContext(), 1);
        } else {
            openWebPage(getString(R.string.minetab_share_prize), AppConstants.ACTIVITY_SHARE_URL);
        }
    }

    // 打开在线客服
    @OnClick(R.id.minetab_online_custom_service)
    public void onlinCustomServiceClicked() {
        // No check here, because openHelpCenter runs blockIfNoNetwork itself.
        openHelpCenter();
    }

    // 意见反馈
    @OnClick(R.id.minetab_feedback)
    public void feedbackClicked() {
        if (blockIfNoNetwork()) return;
        // The dialog is only shown once the network and fast-tap check has passed.
        showFeedbackDialog();
    }

    // 意见反馈弹框
    private void showFeedbackDialog() {
        // The size 620 by 719 and type 1 go to FeedbackDialog as given. onSubmit forwards the
        // chosen question id and text to the presenter, and onFinished shows the completion toast.
        FeedbackDialog.with(getContext())
                .setSize(620, 719)
                .setTitle(getString(R.string.minetab_leave_suggestion), true)
                .setType(1)
                .setSubmitBackground(getContext().getResources().getDrawable(R.drawable.shape_feedback_submit_btn_unselected)) // 已经选好后的 提交按钮的背景
                .setUseSubmitBackground(true)
                .setListener(new FeedbackDialog.FeedbackListener() {
                    @Override
                    public void onSubmit(int qaId, String content) {
                        // getContext() is read when the user submits, not when the dialog is
                        // built.
                        presenter.submitFeedback(getContext(), qaId, content);
                    }

                    @Override
                    public void onFinished() {
                        ToastUtil.getInstance().show(getString(R.string.minetab_finished_commit));
                    }
                })
                .show();
    }

    //点击关于我们
    @OnClick(R.id.minetab_about_us)
    public void aboutUsClicked() {
        // About us also requires a network and a tap that isn't a fast repeat.
        if (blockIfNoNetwork()) {
            return;
        }
        AboutUsActivity.start(getContext());
    }

    //点击设置按钮
    @OnClick(R.id.minetab_setting)
    public void settingClicked() {
        // Only the fast-tap guard applies here; settings open without any network check.
        if (!ClickUtil.isFastClick()) {
            if ("visitor".equals(UserUtil.getUserType())) {
                QuickLoginActivity.start(getContext(), 1);
            } else {
                getContext().startActivity(new Intent(getContext(), SettingActivity.class));
            }
        }
    }

    // 交易记录
    @OnClick(R.id.minetab_integral_recorde)
    public void integralRecordClicked() {
        // Visitors go to quick login; signed-in users get the trading record page.
        if (blockIfNoNetwork()) return;
        if ("visitor".equals(UserUtil.getUserType())) { // 如果是游客
            QuickLoginActivity.start(getContext(), 1);
        } else {
            openWebPage(getString(R.string.minetab_integral_recorde), AppConstants.TRADING_RECORD_URL);
        }
    }

    // 消息推送
    @OnClick(R.id.minetab_msg)
    public void onMsgClicked() {
        // Messages need a network and a signed-in user, like the other account entries.
        if (blockIfNoNetwork()) return;
        if ("visitor".equals(UserUtil.getUserType())) {
            QuickLoginActivity.start(getContext(), 1);
        } else {
            if (UserUtil.getUserType().equals("visitor")) {
                QuickLoginActivity.start(getContext(), 1);
            } else {
                // The request code is matched in onActivityResult. Returning from the message
                // screen clears the new-message icon and dot.
                startActivityForResult(new Intent(getContext(), MessageActivity.class), MessageActivity.REQUEST_CODE);
                // The icon and the message reason are cleared as soon as the screen opens, and
                // onActivityResult resets them again on return.
                mMsg.setBackgroundResource(R.mipmap.minetab_msg);
                if (redDotMap.containsKey(redDotMessageKey)) {
                    redDotMap.remove(redDotMessageKey);
                    updateRedDot();
                }
            }
        }
    }

    // 会员等级
    @OnClick(R.id.minetab_view_membership_hint)
    public void onMembershipClicked() {
        if (blockIfNoNetwork()) return;
        if ("visitor".equals(UserUtil.getUserType())) {
            QuickLoginActivity.start(getContext(), 1);
        } else {
            openWebPage(getString(R.string.minetab_membership), AppConstants.GRADE_CREDITS_URL);
        }
    }

    // 无网络 显示提示
    private boolean blockIfNoNetwork() {
        // Returns false, so the caller goes on, only when the fragment is attached, the tap isn't
        // a fast repeat and the network is available. With no network it shows the no-network
        // prompt and returns true. When detached or on a fast tap it returns true silently.
        if (isAdded() && !ClickUtil.isFastClick()) {
            if (NetUtil.isNetworkAvailable(getContext())) {
                return false;
            } else {
                setPromptTitle(getString(R.string.no_net));
                return true;
            }
        }
        return true;
    }

    @Override
    public void setPresenter(MineTabContract.Presenter presenter) {
        // Called from MineTabPresenter's constructor, which is how this fragment gets its
        // presenter.
        this.presenter = presenter;
    }

    @Override
    public void setPromptTitle(String msg) {
        // Adds a toast on top of the base class prompt, so every message the presenter sets this
        // way is also shown as a toast.
        super.setPromptTitle(msg);
        ToastUtil.getInstance().show(msg);
    }

    @Override
    public void onDestroy() {
        // The presenter is unbound before the base teardown. It is null only when no view was ever
        // created.
        if (presenter != null) {
            presenter.unbind();
        }
        super.onDestroy();
    }

    @Override
    public void onNewMessageChanged(boolean hasNew) {
        // On a new message, the new-message icon is shown and a message entry is added to the dot map. On
        // reading, both are reverted. The map is checked first so updateRedDot is called only on an
        // actual change.
        if (hasNew) {
            mMsg.setBackgroundResource(R.mipmap.minetab_msg_new);
            if (!redDotMap.containsKey(redDotMessageKey)) {
                redDotMap.put(redDotMessageKey, "message");
                // Example: two messages arrive in a row. The first adds the key and refreshes the
                // dot; the second finds the key already there and skips updateRedDot.
                updateRedDot();
            }
        } else {
            mMsg.setBackgroundResource(R.mipmap.minetab_msg);
            if (redDotMap.containsKey(redDotMessageKey)) {
                redDotMap.remove(redDotMessageKey);
                updateRedDot();
            }
        }
    }

    // 设置底部导航背景
    private void setTabBadge(int visibility, int backgroundId) {
        ((HomePageActivity)getContext()).setTabTip(tabPosition, visibility, backgroundId);
    }

    // 更新底部导航右上角红点
    public void updateRedDot() {
        // The checks run in this order: an entered tab always clears the dot; otherwise the dot
        // shows while any reason remains. Example: the map holds message and recharge, the message
        // screen removes one, size 1 keeps the dot, and the recharge tap takes it to 0, which
        // turns the dot off.
        if (isTabReady()) { // 在用户已经进入个人中心tab后，不再显示红点提示
            ((HomePageActivity)getContext()).setTabRedDot(tabPosition, false);
        } else if (redDotMap.size() > 0) {
            ((HomePageActivity)getContext()).setTabRedDot(tabPosition, true);
        } else {
            ((HomePageActivity)getContext()).setTabRedDot(tabPosition, false);
        }
    }

    @Override
    public void showSuccessFlag(boolean isShowSuccessIcon) {
        // The flag is ignored; this only ends the refresh animation.
        hideLoading();
    }

    @Override
    public void showUserInfo(UserInfo userInfo) {
        // The animation ends before the null checks, so a pull always finishes even when no info
        // arrives.
        hideLoading();
        if (userInfo == null) {
            return;
        }
        if (mHeadPortrait == null || mHeadPortrait.getContext() == null) {
            return;
        }
        // The avatar is requested at the view's measured size, which is 0 by 0 if layout hasn't
        // happened yet. On failure the visitor image is shown.
        DLImageLoader.getInstance().loadAsBitmap(mHeadPortrait.getContext(), userInfo.getAvatar(), mHeadPortrait.getMeasuredWidth(), mHeadPortrait.getMeasuredHeight(), new IDLImageCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onSuccess(String url, Bitmap bitmap) {
                mHeadPortrait.setImageBitmap(bitmap);
            }

            @Override
            public void onFail(Throwable t) {
                mHeadPortrait.setImageResource(R.mipmap.visitor_img);
            }
        });

        // A null or empty nickname falls back to the account name.
        if (userInfo.getNickname() != null && !userInfo.getNickname().equals("")) {
            mUserNameTv.setText(userInfo.getNickname());
        } else {
            mUserNameTv.setText(userInfo.getUname());
        }
        String vipGrade = userInfo.getVipGrade();

        // vipGrade must be numeric text here. Example: preSell 1 with grade "8" shows the
        // max-level text; with grade "3" and needExt5 "120", the next-level template is filled
        // with 120; a preSell other than 1 shows minetab_not_inactive. When needExt5 is null the
        // hint keeps its earlier text.
        if (userInfo.getPreSell() == 1) {
            if (userInfo.getNeedExt5() != null) {
                if (!TextUtils.isEmpty(vipGrade) && 8 == Integer.valueOf(vipGrade)) {
                    mNextGrowth.setText(getString(R.string.minetab_max_level));
                } else {
                    mNextGrowth.setText(String.format(getString(R.string.minetab_next_level), userInfo.getNeedExt5()));
                }
            }
        } else {
            mNextGrowth.setText(getString(R.string.minetab_not_inactive));
        }

        // The medal is visible only for preSell 1 with a grade above 0. Its image is picked in
        // setVipLevel below.
        if (userInfo.getPreSell() == 1 && !TextUtils.isEmpty(vipGrade) && Integer.valueOf(vipGrade) > 0) {//是否显示勋章icon
            mMedalIcon.setVisibility(View.VISIBLE);
        } else {
            mMedalIcon.setVisibility(View.GONE);
        }

        setVipLevel(vipGrade);
        // The balances are shown as the strings the user info holds.
        mYundouTv.setText(userInfo.getExt());
        mIntegralTv.setText(userInfo.getPoints());
        mGrowthTv.setText(userInfo.getGrowUpValue());
        mCouponTv.setText(userInfo.getCoupon_nums());

    }

    /**
     * The grade is trimmed before parsing, so " 3 " gives level 3, while null or blank hides the
     * level icon. Grades 1 to 8 also set the medal image, grade 0 sets only the level icon, and
     * any other integer hides the level icon and leaves the medal as it was. Non-integer text
     * makes Integer.valueOf throw.
     */
    private void setVipLevel(String grade) {
        if (grade != null) {
            grade = grade.trim();
        }
        if (TextUtils.isEmpty(grade)) {
            mUserVipLevel.setVisibility(View.GONE);
            return;
        }
        int intVipGrade = Integer.valueOf(grade);
        mUserVipLevel.setVisibility(View.VISIBLE);
        switch (intVipGrade) {
            // Level 0 has no medal image; showUserInfo already hides the medal for grades not
            // above 0.
            case 0:
                mUserVipLevel.setBackgroundResource(R.mipmap.minetab_user_level0);
                break;
            case 1:
                mUserVipLevel.setBackgroundResource(R.mipmap.minetab_user_level1);
                mMedalIcon.setBackgroundResource(R.mipmap.minetab_medal1);
                break;
            case 2:
                mUserVipLevel.setBackgroundResource(R.mipmap.minetab_user_level2);
                mMedalIcon.setBackgroundResource(R.mipmap.minetab_medal2);
                break;
            case 3:
                mUserVipLevel.setBackgroundResource(R.mipmap.minetab_user_level3);
                mMedalIcon.setBackgroundResource(R.mipmap.minetab_medal3);
                break;
            case 4:
                mUserVipLevel.setBackgroundResource(R.mipmap.minetab_user_level4);
                mMedalIcon.setBackgroundResource(R.mipmap.minetab_medal4);
                break;
            case 5:
                mUserVipLevel.setBackgroundResource(R.mipmap.minetab_user_level5);
                mMedalIcon.setBackgroundResource(R.mipmap.minetab_medal5);
                break;
            case 6:
                mUserVipLevel.setBackgroundResource(R.mipmap.minetab_user_level6);
                mMedalIcon.setBackgroundResource(R.mipmap.minetab_medal6);
                break;
            case 7:
                mUserVipLevel.setBackgroundResource(R.mipmap.minetab_user_level7);
                mMedalIcon.setBackgroundResource(R.mipmap.minetab_medal7);
                break;
            case 8:
                mUserVipLevel.setBackgroundResource(R.mipmap.minetab_user_level8);
                mMedalIcon.setBackgroundResource(R.mipmap.minetab_medal8);
                break;
            // Example: grade "9" hides the level icon; showUserInfo may still show the medal with
            // its previous image.
            default:
                mUserVipLevel.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void showError(String e) {
        // Errors appear in a MessageDialog, not as a toast.
        MessageDialog.show(getContext(), e);
    }

    @Override
    public void showBanners(List<BannerInfo.BannerInfoDetial> banners) {
        // Only the first banner is used. A null or empty list keeps the previous banner and image.
        hideLoading();
        // 设置图片广告
        if (banners != null && banners.size() >= 1) {
            banner = banners.get(0);
            DLImageLoader.getInstance().displayImage(mImageAd, banner.getAd_image());
        }
    }

    /**
     * 关闭刷新动画
     */
    @Override
    public void hideLoading() {
        // mRefreshLayout is null before binding, so calls that arrive early are ignored.
        if (mRefreshLayout != null) {
            mRefreshLayout.finishRefreshing();
        }
    }

    @OnClick(R.id.minetab_img_ad)
    public void onImageAdClicked() {
        // Type "1" opens the banner's URL under its title, "4" asks the host to show the banner's
        // bulletin, and "2", "3" or any other type do nothing.
        if (banner != null) {
            // 1 Web，4 公告
            if ("1".equals(banner.getClick_type())) {
                WebViewActivity.openPageChecked(getContext(), banner.getTitle(), banner.getClick_url());
            } else if ("2".equals(banner.getClick_type())) {
                // 不处理
            } else if ("3".equals(banner.getClick_type())) {
                // 不处理
            } else if ("4".equals(banner.getClick_type())) {
                ((HomePageActivity)getContext()).showBulletinDialog(banner.getBulletin());
            }
        }
    }

    @Override
    public void initImmersionBar() {
        // The status bar is white with dark text, and the layout does not fit system windows,
        // which is why setupViews sizes mHomeBar as a spacer.
        ImmersionBar.with(this)
                .fitsSystemWindows(false)
                .keyboardEnable(false)
                .statusBarDarkFont(true, 0.2f)
                .statusBarColor(R.color.white)
                .init();
    }

    @Override
    public void onClick(View view) {
        // The check runs before the view is identified, so it covers every view routed here; only
        // the check-in row is registered in setupViews.
        if (blockIfNoNetwork()) return;
        if (view.equals(mLlDailyCheckIn)) { // 点击每日签到按钮
            onDailyCheckIn(view);
        }
    }

    private void onDailyCheckIn(View view) {
        // The analytics event is logged before the visitor check, so visitors' taps are counted
        // too.
        MobclickAgent.onEvent(view.getContext(), "QD_WD");
        // Like userClicked, a visitor goes to quick login and the home activity is finished; a
        // signed-in user gets the check-in page.
        if ("visitor".equals(UserUtil.getUserType())) {
            QuickLoginActivity.start(getContext(), 1);
            ((HomePageActivity)view.getContext()).finish();
        } else {
            WebViewActivity.openPageChecked(view.getContext(), view.getContext().getString(R.string.minetab_daily_check_in), AppConstants.ACTIVITY_SIGN_URL);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code and data are ignored. Any return from the message screen resets the message
        // state through the no-new-message path.
        if (requestCode == MessageActivity.REQUEST_CODE) onNewMessageChanged(false);
    }
}
