/*
 * Defines the contract between the account screen and its presenter: the view draws user info,
 * dialogs and errors, while the presenter loads data, logs out and handles avatar picking and its
 * permission results.
 */
package com.lornelia.cloud.app.accountinfo;

import com.lornelia.cloud.bean.UserInfo;
import com.lornelia.cloud.core.mvp.Presenter;
import com.lornelia.cloud.core.mvp.View2;
import com.jph.takephoto.app.TakePhoto;

public interface AccountInfoContract {

	interface AccountInfoView extends View2<AccountInfoPresenter> {
		/**
		 * 显示用户信息
		 */
		void showUserInfo(UserInfo userInfo);
		void showMessageDialog(String message);
		void showError(String msg);
	}

	interface AccountInfoPresenter extends Presenter {
		/**
		 * 加载用户信息
		 */
		void loadUserInfo(boolean showLoading);
		void logout();
		void pickAvatar();
		TakePhoto getTakePhoto();
		void handlePermissionsResult(int requestCode, String[] permissions, int[] grantResults);
	}
}
