/*
 * The constructor registers the presenter with the view. bind then swaps the strong view reference
 * for a weak one and creates the API client, the three network callbacks and the loading dialog.
 * Avatar picking runs through a lazily created photo helper that is wrapped in a
 * permission-checking proxy; takeSuccess uploads the compressed file, and a successful upload
 * triggers a silent reload. Logout sends its request and, from the callback's onStart,
 * clearLoginData wipes credentials, cookies, preferences and caches, finishes other activities and
 * opens quick login. Each network call is stored so unbind can cancel it.
 */
package com.lornelia.cloud.app.accountinfo;

import android.app.Activity;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.lornelia.base.communication.websocket.WebSocketClientWrapper;
import com.lornelia.base.components.AppInfo;
import com.lornelia.cloud.App;
import com.lornelia.cloud.R;
import com.lornelia.cloud.api.callback.StringSuccessFailureCallback;
import com.lornelia.cloud.api.callback.UserInfoUpdateCallback;
import com.lornelia.cloud.api.callback.VoidResultCallback;
import com.lornelia.cloud.api.login2.LogoutApi;
import com.lornelia.cloud.api.userinfo.UserInfoApi;
import com.lornelia.cloud.app.quicklogin.QuickLoginActivity;
import com.lornelia.cloud.bean.UserInfo;
import com.lornelia.cloud.core.mvp.View2;
import com.lornelia.cloud.data.io.user.DLUserInfo;
import com.lornelia.cloud.data.io.user.DLUserManager;
import com.lornelia.cloud.util.AppCacheHelper;
import com.lornelia.cloud.util.SpUtil;
import com.lornelia.cloud.util.UserUtil;
import com.lornelia.cloud.wiget.dialog.LoadingDialog;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.model.TakePhotoOptions;
import com.jph.takephoto.permission.InvokeListener;
import com.jph.takephoto.permission.PermissionManager;
import com.jph.takephoto.permission.PermissionManager.TPermissionType;
import com.jph.takephoto.permission.TakePhotoInvocationHandler;
import com.fennevia.activity.ActivityStack;
import com.fennevia.util.Logger;
import com.fennevia.util.NetUtil;

import java.io.File;
import java.lang.ref.WeakReference;

import retrofit2.Call;

/**
 * Presenter for the account screen: loads user info, uploads a cropped avatar and runs logout. It
 * holds the view weakly after bind, so callbacks arriving after the view is gone do nothing.
 */
public class AccountInfoPresenterImpl implements AccountInfoContract.AccountInfoPresenter, TakePhoto.TakeResultListener, InvokeListener {

	/**
	 * This stays null until bind; isViewAttached treats a null reference and a cleared one the
	 * same way.
	 */
	private WeakReference<AccountInfoContract.AccountInfoView> viewRef;
	private UserInfoApi userInfoApi;
	private UserInfoUpdateCallback userInfoCallback;
	private StringSuccessFailureCallback avatarCallback;
	private VoidResultCallback logoutCallback;
	private LoadingDialog loadingDialog;
	/**
	 * Strong reference kept only until bind wraps it in viewRef.
	 */
	private AccountInfoContract.AccountInfoView view;
	private TakePhoto takePhoto;
	private InvokeParam invokeParam;
	private LogoutApi logoutApi;
	/**
	 * Each call handle is overwritten by the next request of its kind, so unbind cancels only the
	 * latest one.
	 */
	private Call userInfoCall;
	private Call uploadAvatarCall;
	private Call logoutCall;
	private Call accountCall;

	public AccountInfoPresenterImpl(AccountInfoContract.AccountInfoView view) {
		this.view = view;
		view.setPresenter(this);
	}

	@Override
	public View2 getView() {
		return viewRef.get();
	}

	@Override
	public void bind() {
		// bind must run before any other call, since every method reads viewRef.
		viewRef = new WeakReference<AccountInfoContract.AccountInfoView>(view);
		// Dropping the strong reference keeps the presenter from holding the activity alive.
		view = null;
		userInfoApi = new UserInfoApi();
		initCallbacks();
		// The dialog needs the view's context, so it can only be created once viewRef exists.
		loadingDialog = new LoadingDialog(viewRef.get().getContext());
	}

	private void initCallbacks() {
		userInfoCallback = new UserInfoUpdateCallback() {
			@Override
			public void onUserInfo(UserInfo userInfo) {
				if (isViewAttached()) {
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					viewRef.get().showUserInfo(userInfo);
				}
				// The fresh info is cached even when the view is gone, so the next initData can
				// draw it.
				AppCacheHelper.saveUserInfo(userInfo);
			}

			@Override
			public void onResult(boolean isLoginExpired, boolean isTipPrompt, String message) {
				if (isViewAttached() && loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// A tip prompt takes precedence: when both flags are true, only the message dialog
				// is shown.
				if (isViewAttached() && isTipPrompt) {
					viewRef.get().showMessageDialog(message);
				} else if (isViewAttached() && isLoginExpired) {
					viewRef.get().showError(message);
				}
			}
		};

		avatarCallback = new StringSuccessFailureCallback() {
			@Override
			public void onSuccess(String msg) {
				if (isViewAttached()) {
					// The success text is also shown through showError, and the reload passes
					// false so no loading dialog appears.
					viewRef.get().showError(msg);
					loadUserInfo(false);
				}
			}

			@Override
			public void onFailure(String msg) {
				if (isViewAttached()) {
					viewRef.get().showError(msg);
				}
			}
		};

		logoutCallback = new VoidResultCallback() {
			@Override
			public void onStart() {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// clearLoginData runs from onStart, whether or not onResult later reports a
				// failure.
				clearLoginData();
			}

			@Override
			public void onResult(boolean failure, String msg) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				if (failure && isViewAttached()) {
					viewRef.get().showError(msg);
				}
			}
		};
	}

	private void clearLoginData() {
		UserUtil.setLoggingOut(true);
		if (logoutApi == null)   logoutApi = new LogoutApi();
		// Sends a second logout request with the stored phone (empty if absent); its call is kept
		// so unbind can cancel it.
		accountCall = logoutApi.logoutSilently((String) SpUtil.get(AppInfo.getContext(), "UserPhoneNum", ""));
		if (isViewAttached()) {
			SpUtil.remove(viewRef.get().getContext(), "UserPsw");
			SpUtil.remove(viewRef.get().getContext(), "UserPhoneNum");
			SpUtil.remove(viewRef.get().getContext(), "UserToken");
		}
		// Saves empty credentials over the stored DLUserInfo.
		DLUserInfo userInfo = new DLUserInfo();
		userInfo.setUserName("");
		userInfo.setPassword("");
		DLUserManager.saveUserInfo(userInfo);
		if (isViewAttached()){
			// On older Android releases CookieSyncManager must be created before CookieManager is
			// used.
			CookieSyncManager.createInstance(viewRef.get().getContext().getApplicationContext());
		}
		CookieManager.getInstance().removeAllCookie();
		CookieManager.getInstance().removeSessionCookie();
		// This clears the entire default shared preferences file, not just login keys.
		PreferenceManager.getDefaultSharedPreferences(viewRef.get().getContext()).edit().clear().apply();
		UserUtil.setUserType("visitor");
		AppCacheHelper.clearCache();
		// Every other activity is finished, and this screen finishes itself after starting quick
		// login, so the login screen is opened before the last account screen closes.
		for (Activity act : ActivityStack.getInstance().getActivities()) {
			if (!(act instanceof AccountInfoActivity)) {
				act.finish();
			}
		}
		WebSocketClientWrapper.getInstance().disConnect();
		if (isViewAttached()) {
			QuickLoginActivity.start(viewRef.get().getContext(), 1);
			((Activity) viewRef.get().getContext()).finish();
		}
	}

	@Override
	public void unbind() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		if (userInfoCall != null) {
			userInfoCall.cancel();
		}
		if (uploadAvatarCall != null) {
			uploadAvatarCall.cancel();
		}
		if (logoutCall != null) {
			logoutCall.cancel();
		}
		if (accountCall != null) {
			accountCall.cancel();
		}
	}

	@Override
	public void loadUserInfo(boolean showLoading) {
		if (isViewAttached()) {
			// Stored credentials and token default to empty strings when they are absent.
			String phoneOrEmail = (String) SpUtil.get(viewRef.get().getContext(), "UserPhoneNum", "");
			String password = (String) SpUtil.get(viewRef.get().getContext(), "UserPsw", "");
			String cookie = (String) SpUtil.get(viewRef.get().getContext(), "check_login_token_key", "");
			// userInfoCallback dismisses this dialog when the result or an error arrives.
			if (showLoading && loadingDialog != null) {
				loadingDialog.show();
			}
			userInfoCall = userInfoApi.fetchUserInfo(phoneOrEmail, password, cookie, userInfoCallback);
		}
	}

	@Override
	public void logout() {
		if (isViewAttached()){
			// When offline, an error is shown and no request is sent.
			if (!NetUtil.isNetworkAvailable(viewRef.get().getContext())) {
				viewRef.get().showError(viewRef.get().getContext().getString(R.string.no_net));
				return;
			}
			loadingDialog.show();
			if (logoutApi == null) {
				logoutApi = new LogoutApi();
			}
			logoutCall = logoutApi.logout(logoutCallback);
		}
	}

	private boolean isViewAttached() {
		return viewRef != null && viewRef.get() != null;
	}

	@Override
	public void pickAvatar() {
		// The fixed file name means each pick writes to the same file.
		String filePath = App.getImgDir() + "userimg.jpg";
		File file = new File(filePath);
		if (!file.getParentFile().exists()) {
			// Creates the whole missing directory chain so the cropped image has somewhere to be
			// written.
			file.getParentFile().mkdirs();
		}
		Uri imageUri = Uri.fromFile(file);
		TakePhotoOptions.Builder builder=new TakePhotoOptions.Builder();
		builder.setCorrectImage(true);
		builder.setWithOwnGallery(true);
		// Compresses to at most 100*1024 = 102400 bytes with a 500 pixel limit, and keeps the raw
		// file.
		CompressConfig config=new CompressConfig.Builder().setMaxSize(100*1024).setMaxPixel(500).enableReserveRaw(true).create();
		getTakePhoto().onEnableCompress(config,true);
		getTakePhoto().setTakePhotoOptions(builder.create());
		// Picks an image from the gallery, crops it to 800x800 as set in buildCropOptions, and
		// writes it to imageUri.
		getTakePhoto().onPickFromGalleryWithCrop(imageUri,buildCropOptions());
	}

	@Override
	public void handlePermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Resumes the call that invoke stored in invokeParam when its check returned WAIT.
		PermissionManager.handlePermissionsResult(((Activity) viewRef.get().getContext()), type, invokeParam, this);
	}

	@Override
	public TakePhoto getTakePhoto() {
		if (takePhoto == null) {
			// With this proxy, permission-guarded TakePhoto operations first pass through invoke.
			takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).
					bind(new TakePhotoImpl(((Activity) viewRef.get().getContext()), this));
		}
		return takePhoto;
	}

	private CropOptions buildCropOptions() {
		CropOptions.Builder builder = new CropOptions.Builder();
		return builder.setWithOwnCrop(true).setOutputX(800).setOutputY(800).create();
	}

	@Override
	public void takeSuccess(TResult result) {
		if (isViewAttached()) {
			TImage image = result.getImage();
			// The upload uses the compressed file, so a missing image or an empty compressed path
			// counts as a failed pick.
			if (image == null || TextUtils.isEmpty(image.getCompressPath())) {
				viewRef.get().showError(viewRef.get().getContext().getString(R.string.choose_img_err));
				return;
			}
			File file = new File(image.getCompressPath());
			if (!file.exists()) {
				viewRef.get().showError(viewRef.get().getContext().getString(R.string.choose_img_err));
				return;
			}
			// The stored phone (empty if absent) identifies the account whose avatar is uploaded.
			String phone = (String) SpUtil.get(viewRef.get().getContext(), "UserPhoneNum", "");
			uploadAvatarCall = userInfoApi.uploadFile(phone, file, avatarCallback);
		}
	}

	@Override
	public void takeFail(TResult result, String msg) {
		// A failed pick is only logged; the user sees no message.
		Logger.info("BY000","take fail : " + msg);
	}

	@Override
	public void takeCancel() {
		Logger.info("BY000","take cancel...");
	}

	@Override
	public TPermissionType invoke(InvokeParam invokeParam) {
		// With no view there is no activity to check permissions against, so null is returned.
		if (!isViewAttached()) return null;
		TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(((Activity) viewRef.get().getContext())), invokeParam.getMethod());
		// Only a WAIT result keeps invokeParam, so handlePermissionsResult can resume that call
		// after the user answers.
		if (TPermissionType.WAIT.equals(type)) {
			this.invokeParam = invokeParam;
		}
		return type;
	}
}
