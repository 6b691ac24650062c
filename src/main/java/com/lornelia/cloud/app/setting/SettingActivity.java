/*
 * Runs the settings screen, a view in the SettingContract pattern. Its rows cover auto data-center
 * selection, district server choice, queue assistance, timed shutdown, network sampling and a root
 * toggle. Some choices are stored locally: the root flag goes to SPController and the phone number
 * is read from SpUtil. Others go to the presenter, which calls back through setRootHintVisible,
 * setQueueAssistState and showAutoSelectIdcState. Clicks pass through a fast-click guard and, for
 * every row except the root switch, a network check. Both toggles that need consent reset their
 * checkbox first and only change state when the confirm button of a HintDialog is pressed.
 */
package com.lornelia.cloud.app.setting;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindArray;
import butterknife.BindView;

import com.lornelia.base.db.SPController;
import com.lornelia.base.widget.dlsnakbar.DLSnackbar;
import com.lornelia.cloud.R;
import com.lornelia.cloud.activity.TestServerListActivity;
import com.lornelia.cloud.activity.WebViewActivity;
import com.lornelia.cloud.app.ququeassist.QueueAssistActivity;
import com.lornelia.cloud.app.timedshutdown.TimedShutDownAcitivty;
import com.lornelia.cloud.core.base.BaseAcitivity;
import com.lornelia.cloud.util.ClickUtil;
import com.lornelia.cloud.util.SpUtil;
import com.lornelia.cloud.util.UserUtil;
import com.lornelia.cloud.wiget.dialog.HintDialog;
import com.lornelia.cloud.wiget.view.SimpleItemView;
import com.fennevia.util.NetUtil;

import java.util.Arrays;
import java.util.List;

/**
 * 设置
 * <p>
 * <p/>
 */

public class SettingActivity extends BaseAcitivity implements View.OnClickListener, SettingContract.View2 {

	@BindView(R.id.settingAct_target_view)
	LinearLayout 		mTargetView;
	@BindView(R.id.settingAct_regular_shutdown)
	SimpleItemView 		mRegularShutdown;
	@BindView(R.id.settingAct_samplingNetwork)
	SimpleItemView		mSamplingNetwork;
	@BindView(R.id.settingAct_queuing_assistance)
	SimpleItemView 		mQueuingAssistance;
	@BindView(R.id.settingAct_root_switch_checkBox)
	CheckBox			mCbRootSwitch;
	@BindView(R.id.settingAct_district_service)
	SimpleItemView 		mDistrictService;
	@BindView(R.id.settingAct_intelligent_selection_checkBox)
	CheckBox 			mCbSelectionSwitch;
	@BindView(R.id.settingAct_root_switch)
	LinearLayout		mRootSwitchLayout;
	@BindView(R.id.root_hint_layout)
	LinearLayout		mRootLayout;
	@BindView(R.id.settingAct_howToRoot)
	TextView			mHowToRoot;


	/**
	 * 采样网络
	 */
	@BindArray(R.array.samplingNetwork)
	String[] mSamplingNetworkItem;

	private HintDialog autoSelectDialog;
	/**
	 * Boxed, but set to false at the start so it can be unboxed safely before the presenter
	 * reports anything.
	 */
	private Boolean rootHintVisible = false;
	/**
	 * Set only through setPresenter. While it is null, onResume skips loading and onDestroy skips
	 * unbinding.
	 */
	private SettingContract.Presenter presenter;
	/**
	 * Caches the last queue-assist state the presenter reported, so QueueAssistActivity opens with
	 * it.
	 */
	private boolean queueAssistOn;
	private boolean deviceRooted ;

	@Override
	public void onDataRefresh(int state) {
		// When the network is down, only a prompt is shown and the current state is kept.
		// Otherwise the state is re-read from local storage.
		if (!NetUtil.isNetworkAvailable(this)) {
			setPromptTitle(getString(R.string.net_err));
		} else {
			initState();
		}
	}

	@Override
	protected View getLoadingTarget() {
		return mTargetView;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_setting;
	}

	@Override
	protected void initData(@Nullable Bundle savedInstanceState) {
		SettingPresenter presenter = new SettingPresenter(this);
		presenter.bind();
		// State is drawn from local storage before the listeners are attached, so no click can act
		// on unset state.
		initState();
		mCbSelectionSwitch.setOnClickListener(this);
		mDistrictService.setOnClickListener(this);
		mQueuingAssistance.setOnClickListener(this);
		mRegularShutdown.setOnClickListener(this);
		mSamplingNetwork.setOnClickListener(this);
        mCbRootSwitch.setOnClickListener(this);
        mHowToRoot.setOnClickListener(this);

	}

	/**
	 * 初始化状态
	 */
	private void initState() {
        mHowToRoot.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        mHowToRoot.getPaint().setAntiAlias(true);//抗锯齿
        // Visibility depends on the API level and on rootHintVisible, which stays false until the
        // presenter calls setRootHintVisible.
        updateRootSettingVisibility();
		showAutoSelectIdcState();
		// The cached flag must match storage, because onRootSwitchClicked chooses its branch from
		// it.
		deviceRooted = loadRootState();
		mCbRootSwitch.setChecked(deviceRooted);
	}

	/**
	 * 根据系统版本和策略显示ROOT设置
	 */
	private void updateRootSettingVisibility() {
		// 8.0以下版本，根据策略决定是否展示
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.O)) {
            // Below API 26 the hint and the switch are shown or hidden together. For example, at
            // API 24 with rootHintVisible true both become VISIBLE, while at API 26 both stay GONE
            // whatever the flag is.
            if (rootHintVisible) {
                mRootLayout.setVisibility(View.VISIBLE);
                mRootSwitchLayout.setVisibility(View.VISIBLE);
            } else {
                mRootLayout.setVisibility(View.GONE);
                mRootSwitchLayout.setVisibility(View.GONE);
            }
        }else {
        	//8.0及以上版本，不显示ROOT设置
			mRootLayout.setVisibility(View.GONE);
			mRootSwitchLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (presenter != null) {
			// An empty string is passed when no phone number has been stored.
			String phoneNum = (String) SpUtil.get(this, "UserPhoneNum", "");
			presenter.loadSettings(phoneNum);
		}
	}

	@Override
	public void setPresenter(SettingContract.Presenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void setRootHintVisible(boolean root) {
		rootHintVisible = root;
		updateRootSettingVisibility();
	}

	@Override
	public void showAutoSelectIdcState() {
		// The checkbox mirrors the stored setting, not the user's last tap.
		mCbSelectionSwitch.setChecked(UserUtil.isAutoSelectIdc());
		if (UserUtil.isAutoSelectIdc()) {
			mDistrictService.setTip(getString(R.string.auto));
			// The open arrow is hidden in auto mode because onClick opens the server list only
			// when auto selection is off.
			mDistrictService.setOpenImgVisibility(View.GONE);
		} else {
			mDistrictService.setTip(getString(R.string.unAuto));
			mDistrictService.setOpenImgVisibility(View.VISIBLE);
		}

	}

	@Override
	public void setQueueAssistState(boolean on) {
		if (on) {
			mQueuingAssistance.setTip(getString(R.string.setting_open));
		} else {
			mQueuingAssistance.setTip(getString(R.string.setting_close));
		}
		queueAssistOn = on;
	}

	@Override
	public List<String> getSamplingNetworkItems() {
		// Returns a fixed-size list backed by the bound array.
		return Arrays.asList(mSamplingNetworkItem);
	}

	@Override
	public void showSnackbar(String msg, int type, int color) {
		DLSnackbar.make(getWindow().getDecorView(), msg, color).setPreDefinedStyle(type).show();
	}


	/**
	 * 根据布尔值，来区分Root权限给予情况
	 *
	 * @param rooted
	 */
	private void saveRootState(boolean rooted) {
		deviceRooted = rooted;
		// Uses the same key as loadRootState, which falls back to false when the key is absent.
		SPController.getInstance().setBooleanValue("key_whether_the_device_is_root", rooted);
	}
	
	private boolean loadRootState() {
		return SPController.getInstance().getBooleanValue("key_whether_the_device_is_root", false);
	}

	@Override
	public void onClick(View v) {

		if (!ClickUtil.isFastClick()) {
			// The root switch is let through offline because its state is saved locally. Every
			// other row needs the network.
			if (!NetUtil.isNetworkAvailable(this) && !v.equals(mCbRootSwitch)) {
				setPromptTitle(getString(R.string.net_err));
			} else {
				if (v.equals(mCbSelectionSwitch)) {
					onAutoSelectSwitchClicked();
				} else if (v.equals(mDistrictService)) {
					if (!UserUtil.isAutoSelectIdc()) {
						startActivity(new Intent(getContext(), TestServerListActivity.class));
					}
				} else if (v.equals(mQueuingAssistance)) {
					QueueAssistActivity.start(this, queueAssistOn);
				} else if (v.equals(mRegularShutdown)) {
					String phone = (String) SpUtil.get(getContext(), "UserPhoneNum", "");
					TimedShutDownAcitivty.start(this, phone);
				} else if (v.equals(mSamplingNetwork)) {
					presenter.onSamplingNetworkClicked();
				} else if (v.equals(mCbRootSwitch)) {
				    //判断Root信息是否更改
					onRootSwitchClicked();
				} else if (v.equals(mHowToRoot)) {
					WebViewActivity.openPageChecked(this, null, "http://www.cloudgame.example/forum-115-1.html");
				}
			}

		}

	}

	/**
	 * A CheckBox toggles itself before onClick runs, so each branch has to restore or confirm the
	 * new state.
	 */
	private void onRootSwitchClicked() {
		if (!deviceRooted) {
			// Undoes the self-toggle, leaving the box unchecked until the user confirms.
			mCbRootSwitch.setChecked(deviceRooted);
			final HintDialog dialog = new HintDialog(this);
			dialog.setOnHintClickListener(new HintDialog.OnHintClickListener() {
				@Override
				public void onClick(int which) {
					// Only WHICH_CONFIRM counts as confirming; any other value leaves root off.
					if (which == HintDialog.WHICH_CONFIRM) {
						// deviceRooted is still false here, so the box is set to true and true is
						// saved. After saveRootState the presenter is then told true.
						mCbRootSwitch.setChecked(!deviceRooted);
						saveRootState(!deviceRooted);
						presenter.setRootEnabled(deviceRooted);
					}
				}
			});
			dialog.setContent(getString(R.string.hint_root_danger));
			dialog.show();
		} else {
			// Turning root off needs no dialog. With deviceRooted true, the click has already
			// unchecked the box, false is saved, and setRootEnabled(false) follows.
			saveRootState(!deviceRooted);
			presenter.setRootEnabled(deviceRooted);
		}
	}

	private void onAutoSelectSwitchClicked() {
		// Reverts the self-toggle. The box changes only when the stored setting changes.
		mCbSelectionSwitch.setChecked(UserUtil.isAutoSelectIdc());
		// The dialog is built once and reused. Its message is refreshed on each show to match the
		// current direction of the toggle.
		if (autoSelectDialog == null) {
			autoSelectDialog = new HintDialog(this);
			autoSelectDialog.setOnHintClickListener(new HintDialog.OnHintClickListener() {
				@Override
				public void onClick(int which) {
					if (which == HintDialog.WHICH_CONFIRM) {
						// Asks for the opposite of the stored setting. Cancelling leaves it as it
						// is.
						presenter.setAutoSelectIdc(!UserUtil.isAutoSelectIdc());
					}
				}
			});
		}
		String msg = UserUtil.isAutoSelectIdc() ? getString(R.string.set_unAutoSelectIdc) :
				getString(R.string.set_autoSelectIdc);
		autoSelectDialog.setContent(msg);
		autoSelectDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (presenter != null) {
			presenter.unbind();
		}
		// Dismissing the open dialog keeps its window from staying attached to the destroyed
		// activity.
		if (autoSelectDialog != null && autoSelectDialog.isShowing()) {
			autoSelectDialog.dismiss();
		}
	}

}
