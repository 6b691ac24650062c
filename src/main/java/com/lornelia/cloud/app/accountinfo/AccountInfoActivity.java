/*
 * Shows the signed-in user's avatar and nickname, and sends taps either to the presenter or to
 * other screens. initData first draws the cached user info. It then creates the presenter, which
 * registers itself through setPresenter, binds it and restores the photo helper's saved state.
 * Later lifecycle callbacks for permissions, saved state, activity results and destroy are
 * forwarded to that presenter. Nickname and password results come back through onActivityResult as
 * request/result code pairs, and every other result goes to the photo helper. Every click handler
 * first checks ClickUtil.isFastClick to drop repeated taps.
 */
package com.lornelia.cloud.app.accountinfo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.lornelia.cloud.R;
import com.lornelia.cloud.activity.WebViewActivity;
import com.lornelia.cloud.app.accountbinding.AccountBindingActivity;
import com.lornelia.cloud.app.accountinfo.modifynickname.ModifyNicknameActivity;
import com.lornelia.cloud.app.bindphone.BindPhoneNumActivity;
import com.lornelia.cloud.app.changepwd.ChangePwdActivity;
import com.lornelia.cloud.bean.UserInfo;
import com.lornelia.cloud.core.base.BaseAcitivity;
import com.lornelia.cloud.mode.LoginMode;
import com.lornelia.cloud.util.AppCacheHelper;
import com.lornelia.cloud.util.AppConstants;
import com.lornelia.cloud.util.ClickUtil;
import com.lornelia.cloud.util.SpUtil;
import com.lornelia.cloud.wiget.dialog.HintDialog;
import com.lornelia.cloud.wiget.dialog.MessageDialog;
import com.lornelia.cloud.wiget.view.SimpleItemView;
import com.lornelia.gamestream.core.loader.DLImageLoader;
import com.lornelia.gamestream.core.loader.IDLImageCallback;
import com.lornelia.gamestream.core.ui.gallery.GalleryActivity;
import com.fennevia.util.Logger;
import com.fennevia.util.NetUtil;

public class AccountInfoActivity extends BaseAcitivity implements AccountInfoContract.AccountInfoView {

	/**
	 * Bound by ButterKnife and returned by getLoadingTarget.
	 */
	@BindView(R.id.ll_loading_target)
	LinearLayout mTargetView;
	@BindView(R.id.accountInfoAct_item_img)
	ImageView mPortraitImg;
	@BindView(R.id.accountInfoAct_nickname)
	SimpleItemView mNickName;
	/**
	 * Created on the first password tap and reused afterwards, so its click listener is replaced
	 * on each later tap.
	 */
	private HintDialog hintDialog;
	@OnClick(R.id.accountInfoAct_ll_user_info)
	public void portraitClicked() {
		// presenter stays null until initData builds it, so a tap arriving earlier does nothing.
		if (!ClickUtil.isFastClick() && presenter != null)
			presenter.pickAvatar();
	}

	@OnClick(R.id.accountInfoAct_portrait)
	public void portraitImgClicked() {
		//启动图片查看Activity
		if (!ClickUtil.isFastClick() && userInfo != null)
			GalleryActivity.launchForGalleryActivity(this, userInfo.getAvatar(), false, getString(R.string.user_portrait));
	}

	@OnClick(R.id.accountInfoAct_ll_nickname)
	public void nicknameClicked() {
		if (!ClickUtil.isFastClick() && userInfo != null && userInfo.getNickname() != null) {
			//启动修改用户昵称Activity
			Intent intent = new Intent(this, ModifyNicknameActivity.class);
			// onActivityResult reads the edited value back under the same "nickname" key.
			intent.putExtra("nickname", userInfo.getNickname());
			startActivityForResult(intent, REQUEST_CODE_NICKNAME);
		}
	}

	@OnClick(R.id.accountInfoAct_ll_account_bind)
	public void accountBindClicked() {
		//进入账号绑定详情界面
		if (!ClickUtil.isFastClick()) {
			AccountBindingActivity.start(this);
		}
	}

	@OnClick(R.id.accountInfoAct_pwd_note)
	public void changePwdClicked() {
		//启动修改密码Activity
		if (!ClickUtil.isFastClick() && userInfo != null) {
			if (hintDialog == null) {
				hintDialog = new HintDialog(this);
			}
			String phoneNum = userInfo.getPhone();
			// Only a phone string of exactly 11 characters opens the password screen; null or any
			// other length shows the hint dialog instead.
			if (phoneNum != null && phoneNum.length() == 11) {
				ChangePwdActivity.startForResult(this, getString(R.string.fixPsw), phoneNum, REQUEST_CODE_PASSWORD);
			} else {
				hintDialog.setContent(getString(R.string.find_my_psw));
				hintDialog.setOnHintClickListener(new HintDialog.OnHintClickListener() {
					@Override
					public void onClick(int ok) {
						// Only the value 2 opens the phone-binding screen; any other value does
						// nothing here.
						if (ok == 2) {
							startActivity(new Intent(getContext(), BindPhoneNumActivity.class));
						}
					}
				});
				hintDialog.show();
			}
		}
	}

	@OnClick(R.id.accountInfoAct_my_medal)
	public void myMedalClicked() {
		if (!ClickUtil.isFastClick())
			WebViewActivity.openPageChecked(getContext(), getString(R.string.mine_medal_title), AppConstants.MEDAL_LIST_URL);
	}

	@OnClick(R.id.accountInfoAct_btn_log_out)
	public void exitBtnClicked() {
		// The presenter checks connectivity before it sends the logout request.
		if (!ClickUtil.isFastClick())
			//退出当前用户
			presenter.logout();
	}

	@Override
	public void onDataRefresh(int retryAction) {
		// When offline, an error is shown and no request is made; otherwise the info is reloaded
		// with the loading dialog (true).
		if (!NetUtil.isNetworkAvailable(this)) {
			showError(getString(R.string.net_err));
			return;
		}
		//重新拉取用户信息
		presenter.loadUserInfo(true);
	}

	@Override
	protected View getLoadingTarget() {
		return mTargetView;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_account_info;
	}

	private UserInfo userInfo;
	/**
	 * Each request code is paired with the result code two lines below it; onActivityResult acts
	 * only when both match.
	 */
	public static final int REQUEST_CODE_NICKNAME = 10 ;
	public static final int REQUEST_CODE_PASSWORD = 11 ;
	public static final int RESULT_NICKNAME_OK = 20 ;
	public static final int RESULT_PASSWORD_OK = 21 ;

	@Override
	protected void initData(@Nullable Bundle savedInstanceState) {
		// The cached info is drawn before any network call; a null cache is ignored by
		// showUserInfo, so the layout defaults stay.
		showUserInfo(AppCacheHelper.getUserInfo());
		// Keeps the nickname on one line, at most 10 ems wide, with an ellipsis at the end.
		mNickName.getTipText().setLines(1);
		mNickName.getTipText().setMaxEms(10);
		mNickName.getTipText().setEllipsize(TextUtils.TruncateAt.END);
		// The constructor hands itself to setPresenter, so the new object is not kept here.
		new AccountInfoPresenterImpl(this);
		// bind must come before getTakePhoto, because getTakePhoto reads the activity through the
		// view reference that bind sets up.
		presenter.bind();
		// savedInstanceState is null on a first start and holds the photo helper's state after the
		// activity is recreated.
		presenter.getTakePhoto().onCreate(savedInstanceState);
	}

	private AccountInfoContract.AccountInfoPresenter presenter;

	@Override
	public void setPresenter(AccountInfoContract.AccountInfoPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (presenter != null) {
			// unbind dismisses the loading dialog and cancels the presenter's pending network
			// calls.
			presenter.unbind();
		}
	}

	@Override
	public void showUserInfo(UserInfo userInfo) {
		if (userInfo == null) {
			return;
		}
		this.userInfo = userInfo;

		// Before the first layout pass, as when this is called from initData, the measured width
		// and height are still 0.
		DLImageLoader.getInstance().loadAsBitmap(this, userInfo.getAvatar(), mPortraitImg.getMeasuredWidth(),
				mPortraitImg.getMeasuredHeight(), new IDLImageCallback() {

					@Override
					public void onSuccess() {

					}

					@Override
					public void onSuccess(String path, Bitmap bitmap) {
						mPortraitImg.setImageBitmap(bitmap);
					}

					@Override
					public void onFail(Throwable error) {
						mPortraitImg.setImageResource(R.mipmap.visitor_img);
					}
				});

		// An empty nickname leaves the current text in place.
		if (!TextUtils.isEmpty(userInfo.getNickname())) {
			//设置昵称
			mNickName.setTip(userInfo.getNickname());
		}
	}

	@Override
	public void showMessageDialog(String message) {
		MessageDialog.show(getContext(), message);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Lets the presenter resume a photo pick that was waiting on a permission grant.
		presenter.handlePermissionsResult(requestCode, permissions, grantResults);
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the photo helper's state across recreation, matching the onCreate call in
		// initData.
		presenter.getTakePhoto().onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any exception in here, such as one from a null data intent or a null userInfo, is caught
		// and ignored.
		try {
			if (resultCode == RESULT_NICKNAME_OK && requestCode == REQUEST_CODE_NICKNAME) {
				mNickName.setTip(data.getStringExtra("nickname"));
				userInfo.setNickname(data.getStringExtra("nickname"));
			} else if(resultCode == RESULT_PASSWORD_OK && requestCode == REQUEST_CODE_PASSWORD) {
				// Logs in again with the stored "UserInputName" value (empty if absent) and the
				// new password; the outcome is only logged.
				String mobile = (String) SpUtil.get(this,"UserInputName", "");
				LoginMode.login2(this, mobile, data.getStringExtra("password"), new LoginMode.LoginCallback() {
					@Override
					public void onResult(int errCode, String msg) {
						Logger.info("BY000","ActivityForResult status : " + errCode + " , " + msg +"");
					}
				});
			} else {
				// Every other result, including gallery and crop results, goes to the photo
				// helper, which reports back to the presenter.
				presenter.getTakePhoto().onActivityResult(requestCode, resultCode, data);
			}
		} catch (Exception e) {

		}
	}
}
