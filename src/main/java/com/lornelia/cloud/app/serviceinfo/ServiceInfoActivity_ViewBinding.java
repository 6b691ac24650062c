/*
 * Attaches the service-info activity's view fields to views found under a root view, and sends
 * clicks on seven of those views to the activity's handler methods. Each clickable view is kept in
 * a field of its own so that unbind can remove its listener later. The constructor runs once on
 * the UI thread after the layout exists. unbind then clears every field, detaches every listener
 * and finally lets the base class clear its own bindings. Calling unbind a second time throws.
 */
package com.lornelia.cloud.app.serviceinfo;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lornelia.cloud.R;
import com.lornelia.cloud.core.base.BaseAcitivity_ViewBinding;
import com.lornelia.cloud.core.common.arclayout.ArcLayout;
import com.lornelia.cloud.core.common.component.titlebar.DLTitleBar;

public class ServiceInfoActivity_ViewBinding extends BaseAcitivity_ViewBinding {
  /**
   * Holds the bound activity until unbind. A null here marks the bindings as already cleared.
   */
  private ServiceInfoActivity target;

  /**
   * This field and the six like it below exist only so unbind can detach the click listener from
   * each clickable view.
   */
  private View overnightBtnView;

  private View resetView;

  private View logoutView;

  private View connectView;

  private View suspendAdView;

  private View guideView;

  private View guideEntryView;

  @UiThread
  public ServiceInfoActivity_ViewBinding(ServiceInfoActivity target) {
    // Searches the window's decor view, so an id anywhere in the activity's window can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ServiceInfoActivity_ViewBinding(final ServiceInfoActivity target, View source) {
    // The base class binds its own fields before this class binds the service-info ones.
    super(target, source);

    this.target = target;

    View view;
    // Each findRequired call fails at bind time, naming the quoted field in its error, if the id
    // is missing or the view is of another type. A layout change that drops an id therefore breaks
    // binding at once, not later on use.
    target.mLayoutView = Utils.findRequiredViewAsType(source, R.id.serviceInfoAct_layout, "field 'mLayoutView'", ViewGroup.class);
    target.mLoadingTargetView = Utils.findRequiredViewAsType(source, R.id.serviceInfoAct_target_view, "field 'mLoadingTargetView'", FrameLayout.class);
    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'mTitleBar'", DLTitleBar.class);
    target.mMainImgView = Utils.findRequiredViewAsType(source, R.id.serviceInfoAct_icon, "field 'mMainImgView'", ImageView.class);
    // Bound as a plain View with no cast, so any view type with this id is accepted.
    target.mArcSpace = Utils.findRequiredView(source, R.id.serviceInfoAct_view_arc_space, "field 'mArcSpace'");
    target.mArcLayout = Utils.findRequiredViewAsType(source, R.id.serviceInfoAct_arcLayout, "field 'mArcLayout'", ArcLayout.class);
    target.mIntroduceTv = Utils.findRequiredViewAsType(source, R.id.serviceInfoAct_introduce, "field 'mIntroduceTv'", TextView.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.serviceInfoAct_listview, "field 'mListView'", ListView.class);
    target.mRecycView = Utils.findRequiredViewAsType(source, R.id.serviceInfoAct_recyclerView, "field 'mRecycView'", RecyclerView.class);
    target.mContentTv = Utils.findRequiredViewAsType(source, R.id.serviceInfoAct_content, "field 'mContentTv'", TextView.class);
    target.mOvernightLayout = Utils.findRequiredViewAsType(source, R.id.serviceInfoAct_overnight_layout, "field 'mOvernightLayout'", LinearLayout.class);
    // The view is first found without a type so it can serve both the typed field and the click
    // listener. castView then checks its type against TextView.
    view = Utils.findRequiredView(source, R.id.serviceInfoAct_overnight_btn, "field 'mOvernightBtn' and method 'overnightModeClicked'");
    target.mOvernightBtn = Utils.castView(view, R.id.serviceInfoAct_overnight_btn, "field 'mOvernightBtn'", TextView.class);
    overnightBtnView = view;
    // The debouncing listener drops a click that arrives before an earlier click has been handled
    // and re-enabled, so a double tap calls overnightModeClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.overnightModeClicked();
      }
    });
    target.mConnectLayout = Utils.findRequiredViewAsType(source, R.id.serviceInfoAct_connect_layout, "field 'mConnectLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.serviceInfoAct_reset, "field 'mResetTv' and method 'resetClicked'");
    target.mResetTv = Utils.castView(view, R.id.serviceInfoAct_reset, "field 'mResetTv'", TextView.class);
    resetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.resetClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.serviceInfoAct_logout, "field 'mLogoutTv' and method 'logoutClicked'");
    target.mLogoutTv = Utils.castView(view, R.id.serviceInfoAct_logout, "field 'mLogoutTv'", TextView.class);
    logoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.logoutClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.serviceInfoAct_connect, "field 'mConnectTv' and method 'connectClicked'");
    target.mConnectTv = Utils.castView(view, R.id.serviceInfoAct_connect, "field 'mConnectTv'", TextView.class);
    connectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.connectClicked();
      }
    });
    target.mConnectRightView = Utils.findRequiredView(source, R.id.serviceInfoAct_connect_right, "field 'mConnectRightView'");
    view = Utils.findRequiredView(source, R.id.serviceInfoAct_suspend_ad, "field 'mSuspendAd' and method 'suspendAdClicked'");
    target.mSuspendAd = Utils.castView(view, R.id.serviceInfoAct_suspend_ad, "field 'mSuspendAd'", ImageView.class);
    suspendAdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.suspendAdClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.serviceInfoAct_guide, "field 'mGuideLayout' and method 'guideClide'");
    target.mGuideLayout = Utils.castView(view, R.id.serviceInfoAct_guide, "field 'mGuideLayout'", RelativeLayout.class);
    guideView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.guideClide();
      }
    });
    // The guide entry view gets no field. Its clicks go to connectClicked, the same handler as the
    // connect button, so both views start the same action.
    view = Utils.findRequiredView(source, R.id.serviceiInfoAct_guide_entry, "method 'connectClicked'");
    guideEntryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.connectClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ServiceInfoActivity target = this.target;
    // Guards against unbinding twice or unbinding something never bound.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields stops the activity from holding views after unbind. Any use of them
    // afterwards fails with a null reference.
    target.mLayoutView = null;
    target.mLoadingTargetView = null;
    target.mTitleBar = null;
    target.mMainImgView = null;
    target.mArcSpace = null;
    target.mArcLayout = null;
    target.mIntroduceTv = null;
    target.mListView = null;
    target.mRecycView = null;
    target.mContentTv = null;
    target.mOvernightLayout = null;
    target.mOvernightBtn = null;
    target.mConnectLayout = null;
    target.mResetTv = null;
    target.mLogoutTv = null;
    target.mConnectTv = null;
    target.mConnectRightView = null;
    target.mSuspendAd = null;
    target.mGuideLayout = null;

    // Removing each listener breaks the link from the view back to the anonymous listener, which
    // captures the activity as target.
    overnightBtnView.setOnClickListener(null);
    overnightBtnView = null;
    resetView.setOnClickListener(null);
    resetView = null;
    logoutView.setOnClickListener(null);
    logoutView = null;
    connectView.setOnClickListener(null);
    connectView = null;
    suspendAdView.setOnClickListener(null);
    suspendAdView = null;
    guideView.setOnClickListener(null);
    guideView = null;
    guideEntryView.setOnClickListener(null);
    guideEntryView = null;

    // The base class unbinds last, the reverse of the order used in the constructor.
    super.unbind();
  }
}
