/*
 * Connects the views of the mine tab layout to MineTabFragment. The constructor looks up each view
 * by id under the source root, stores most of them in the fragment's fields, and attaches
 * debouncing click listeners that call the fragment's handler methods. Views that carry a listener
 * are also kept in this object's own fields so that unbind can detach them later. The constructor
 * runs once per inflated layout, and unbind may run only once afterwards, clearing both the
 * fragment's fields and the listeners.
 */
package com.lornelia.cloud.app.home.minetab;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lornelia.cloud.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class MineTabFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; the null value is what makes a second unbind call
   * throw.
   */
  private MineTabFragment target;

  /**
   * This and the following View fields each hold a view that got a click listener, because some of
   * those views have no matching fragment field and unbind still needs them to remove the
   * listener.
   */
  private View sharePrizeView;

  private View settingView;

  private View msgView;

  private View userNameView;

  private View nextGrowthView;

  private View headPortraitView;

  private View imageAdView;

  private View couponView;

  private View yundouRechargeView;

  private View officalMallView;

  private View commentPrizeView;

  private View redeemCodeView;

  private View onlineCustomServiceView;

  private View feedbackView;

  private View aboutUsView;

  private View integralRecordView;

  private View membershipHintView;

  /**
   * source is the root the ids are searched under; each findRequiredView call fails with an
   * exception that includes its description string when the id is not found, so the layout must
   * contain every id used here.
   */
  @UiThread
  public MineTabFragment_ViewBinding(final MineTabFragment target, View source) {
    this.target = target;

    // Reused for each view that needs both a fragment field and a click listener, so the same
    // instance is stored, cast and given a listener.
    View view;
    // Stored as a plain View with no type check, unlike the typed lookups below.
    target.mHomeBar = Utils.findRequiredView(source, R.id.home_bar, "field 'mHomeBar'");
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.minetab_refreshlayout, "field 'mRefreshLayout'", TwinklingRefreshLayout.class);
    // Assigned to the fragment uncast, so mSharePrize is only known to be a View.
    view = Utils.findRequiredView(source, R.id.minetab_share_prize, "field 'mSharePrize' and method 'sharePrizeClicked'");
    target.mSharePrize = view;
    sharePrizeView = view;
    // The debouncing listener drops a click that arrives while an earlier debounced click is still
    // being handled, so a fast double tap calls sharePrizeClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sharePrizeClicked();
      }
    });
    target.mSharePrizeIcon = Utils.findRequiredViewAsType(source, R.id.minetab_share_prize_icon, "field 'mSharePrizeIcon'", ImageView.class);
    target.mSharePrizeText = Utils.findRequiredViewAsType(source, R.id.mine_tab_share_prize_text, "field 'mSharePrizeText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.minetab_setting, "field 'mSetting' and method 'settingClicked'");
    // castView checks the found view against ImageView and throws with the field description on a
    // mismatch, instead of a later ClassCastException in the fragment.
    target.mSetting = Utils.castView(view, R.id.minetab_setting, "field 'mSetting'", ImageView.class);
    settingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.settingClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.minetab_msg, "field 'mMsg' and method 'onMsgClicked'");
    target.mMsg = Utils.castView(view, R.id.minetab_msg, "field 'mMsg'", ImageView.class);
    msgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMsgClicked();
      }
    });
    // The user name, the next growth hint and the head portrait each get their own listener, but
    // all three call the same userClicked handler.
    view = Utils.findRequiredView(source, R.id.minetab_username, "field 'mUserNameTv' and method 'userClicked'");
    target.mUserNameTv = Utils.castView(view, R.id.minetab_username, "field 'mUserNameTv'", TextView.class);
    userNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.userClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.minetab_next_growth_hint, "field 'mNextGrowth' and method 'userClicked'");
    target.mNextGrowth = Utils.castView(view, R.id.minetab_next_growth_hint, "field 'mNextGrowth'", TextView.class);
    nextGrowthView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.userClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.minetab_userImg, "field 'mHeadPortrait' and method 'userClicked'");
    target.mHeadPortrait = Utils.castView(view, R.id.minetab_userImg, "field 'mHeadPortrait'", ImageView.class);
    headPortraitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.userClicked();
      }
    });
    // These views are only read or updated by the fragment and get no listeners, so unbind only
    // nulls their fields.
    target.mYundouTv = Utils.findRequiredViewAsType(source, R.id.minetab_integral_yundou_text, "field 'mYundouTv'", TextView.class);
    target.mIntegralTv = Utils.findRequiredViewAsType(source, R.id.minetab_integral_integral_text, "field 'mIntegralTv'", TextView.class);
    target.mGrowthTv = Utils.findRequiredViewAsType(source, R.id.minetab_integral_growth_text, "field 'mGrowthTv'", TextView.class);
    target.mCouponTv = Utils.findRequiredViewAsType(source, R.id.minetab_coupon_text, "field 'mCouponTv'", TextView.class);
    target.mUserVipLevel = Utils.findRequiredViewAsType(source, R.id.mintab_user_level, "field 'mUserVipLevel'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.minetab_img_ad, "field 'mImageAd' and method 'onImageAdClicked'");
    target.mImageAd = Utils.castView(view, R.id.minetab_img_ad, "field 'mImageAd'", ImageView.class);
    imageAdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImageAdClicked();
      }
    });
    target.mMedalIcon = Utils.findRequiredViewAsType(source, R.id.minetab_medal, "field 'mMedalIcon'", ImageView.class);
    // Looked up as a plain View, so any view type with this id is accepted.
    target.mRedDot = Utils.findRequiredView(source, R.id.minetab_recharge_reddot, "field 'mRedDot'");
    target.mLlDailyCheckIn = Utils.findRequiredViewAsType(source, R.id.minetab_daily_check_in, "field 'mLlDailyCheckIn'", LinearLayout.class);
    // From here on, views are bound for clicks only: the fragment has no field for them, and the
    // local View fields are their only reference here.
    view = Utils.findRequiredView(source, R.id.minetab_coupon, "method 'couponClicked'");
    couponView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.couponClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.minetab_yundou_recharge, "method 'onYundouRechargeClicked'");
    yundouRechargeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onYundouRechargeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.minetab_offical_mall, "method 'onOfficalMallClicked'");
    officalMallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOfficalMallClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.minetab_comment_prize, "method 'onCommentPrizeClicked'");
    commentPrizeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCommentPrizeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.minetab_redeem_code, "method 'reddemCodeClicked'");
    redeemCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reddemCodeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.minetab_online_custom_service, "method 'onlinCustomServiceClicked'");
    onlineCustomServiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onlinCustomServiceClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.minetab_feedback, "method 'feedbackClicked'");
    feedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.feedbackClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.minetab_about_us, "method 'aboutUsClicked'");
    aboutUsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.aboutUsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.minetab_integral_recorde, "method 'integralRecordClicked'");
    integralRecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.integralRecordClicked();
      }
    });
    // Last binding; unbind detaches listeners from the same set of views wired in this
    // constructor, one for one.
    view = Utils.findRequiredView(source, R.id.minetab_view_membership_hint, "method 'onMembershipClicked'");
    membershipHintView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMembershipClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MineTabFragment target = this.target;
    // A second call, or a call after an earlier failure cleared the target, throws instead of
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so the guard above trips on any later call, even if a step below throws.
    this.target = null;

    // Nulling the fragment's view fields lets the old view tree be released while the fragment
    // object lives on, for example after its view is destroyed.
    target.mHomeBar = null;
    target.mRefreshLayout = null;
    target.mSharePrize = null;
    target.mSharePrizeIcon = null;
    target.mSharePrizeText = null;
    target.mSetting = null;
    target.mMsg = null;
    target.mUserNameTv = null;
    target.mNextGrowth = null;
    target.mHeadPortrait = null;
    target.mYundouTv = null;
    target.mIntegralTv = null;
    target.mGrowthTv = null;
    target.mCouponTv = null;
    target.mUserVipLevel = null;
    target.mImageAd = null;
    target.mMedalIcon = null;
    target.mRedDot = null;
    target.mLlDailyCheckIn = null;

    // Each anonymous listener captured the fragment through the final constructor parameter, so
    // removing the listeners stops these views from holding the fragment.
    sharePrizeView.setOnClickListener(null);
    sharePrizeView = null;
    settingView.setOnClickListener(null);
    settingView = null;
    msgView.setOnClickListener(null);
    msgView = null;
    userNameView.setOnClickListener(null);
    userNameView = null;
    nextGrowthView.setOnClickListener(null);
    nextGrowthView = null;
    headPortraitView.setOnClickListener(null);
    headPortraitView = null;
    imageAdView.setOnClickListener(null);
    imageAdView = null;
    couponView.setOnClickListener(null);
    couponView = null;
    yundouRechargeView.setOnClickListener(null);
    yundouRechargeView = null;
    officalMallView.setOnClickListener(null);
    officalMallView = null;
    commentPrizeView.setOnClickListener(null);
    commentPrizeView = null;
    redeemCodeView.setOnClickListener(null);
    redeemCodeView = null;
    onlineCustomServiceView.setOnClickListener(null);
    onlineCustomServiceView = null;
    feedbackView.setOnClickListener(null);
    feedbackView = null;
    aboutUsView.setOnClickListener(null);
    aboutUsView = null;
    integralRecordView.setOnClickListener(null);
    integralRecordView = null;
    // After this every listener field is null, and the object cannot bind again; a new layout
    // needs a new binding instance.
    membershipHintView.setOnClickListener(null);
    membershipHintView = null;
  }
}
