/*
 * Attaches SettingActivity's view fields to views found under a root view and fills its string
 * array from resources. unbind clears the view fields and then lets the base class clear its own.
 */
package com.lornelia.cloud.app.setting;

import android.content.res.Resources;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.lornelia.cloud.R;
import com.lornelia.cloud.core.base.BaseAcitivity_ViewBinding;
import com.lornelia.cloud.wiget.view.SimpleItemView;

public class SettingActivity_ViewBinding extends BaseAcitivity_ViewBinding {
  private SettingActivity target;

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target) {
    // Uses the window's decor view as the search root, so ids anywhere in the activity's window
    // are found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target, View source) {
    // The base class binds its fields before these are bound.
    super(target, source);

    this.target = target;

    // Each lookup fails at bind time, naming the quoted field, if the id is missing or the view is
    // of another type.
    target.mTargetView = Utils.findRequiredViewAsType(source, R.id.settingAct_target_view, "field 'mTargetView'", LinearLayout.class);
    target.mRegularShutdown = Utils.findRequiredViewAsType(source, R.id.settingAct_regular_shutdown, "field 'mRegularShutdown'", SimpleItemView.class);
    target.mSamplingNetwork = Utils.findRequiredViewAsType(source, R.id.settingAct_samplingNetwork, "field 'mSamplingNetwork'", SimpleItemView.class);
    target.mQueuingAssistance = Utils.findRequiredViewAsType(source, R.id.settingAct_queuing_assistance, "field 'mQueuingAssistance'", SimpleItemView.class);
    target.mCbRootSwitch = Utils.findRequiredViewAsType(source, R.id.settingAct_root_switch_checkBox, "field 'mCbRootSwitch'", CheckBox.class);
    target.mDistrictService = Utils.findRequiredViewAsType(source, R.id.settingAct_district_service, "field 'mDistrictService'", SimpleItemView.class);
    target.mCbSelectionSwitch = Utils.findRequiredViewAsType(source, R.id.settingAct_intelligent_selection_checkBox, "field 'mCbSelectionSwitch'", CheckBox.class);
    target.mRootSwitchLayout = Utils.findRequiredViewAsType(source, R.id.settingAct_root_switch, "field 'mRootSwitchLayout'", LinearLayout.class);
    target.mRootLayout = Utils.findRequiredViewAsType(source, R.id.root_hint_layout, "field 'mRootLayout'", LinearLayout.class);
    target.mHowToRoot = Utils.findRequiredViewAsType(source, R.id.settingAct_howToRoot, "field 'mHowToRoot'", TextView.class);

    // Resources come from the source view's context. The array is read once here and is left as it
    // is by unbind.
    Resources res = source.getContext().getResources();
    target.mSamplingNetworkItem = res.getStringArray(R.array.samplingNetwork);
  }

  @Override
  public void unbind() {
    SettingActivity target = this.target;
    // A second unbind, or one after failed binding, throws instead of failing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only view fields are nulled. mSamplingNetworkItem keeps its strings.
    target.mTargetView = null;
    target.mRegularShutdown = null;
    target.mSamplingNetwork = null;
    target.mQueuingAssistance = null;
    target.mCbRootSwitch = null;
    target.mDistrictService = null;
    target.mCbSelectionSwitch = null;
    target.mRootSwitchLayout = null;
    target.mRootLayout = null;
    target.mHowToRoot = null;

    // Base bindings are cleared last, the reverse of the order used in the constructor.
    super.unbind();
  }
}
