package com.lornelia.cloud.app.serviceinfo;

import android.view.ViewGroup;

import com.lornelia.cloud.bean.BannerInfo;
import com.lornelia.cloud.bean.ServiceInfo;
import com.lornelia.cloud.bean.ServiceInfoAd;
import com.lornelia.cloud.bean.ServiceState;

import java.util.List;

/**
 * 云服详情界面的 Presenter 与 View 接口
 */
public class ServiceInfoContract {

	/**
	 * The operations the service info view can request from its presenter.
	 */
	interface Presenter extends com.lornelia.cloud.core.mvp.Presenter {

		void loadServiceInfo();

		void connectService(String androidId);

		/**
		 * 根据UserName和Password连接云服
		 * @param userName
		 * @param password
		 */
		void connectWithCredentials(String userName, String password);

		void setOvernightMode(boolean enable);

		void resetService(String androidId);

		void logout();

		void updateServiceName(String androidId, String title);

		void showGuide(String androidId);

		/**
		 * 查询机房状态
		 * @param idc
		 */
		void queryIdcStatus(String idc);

		void onSuspendAdClick(String url);

		void onGuideClick();

		void dismissSuspendAd(String url);

		void refreshView();

		boolean isViewAttached();
	}

	/**
	 * Callbacks the presenter uses to update the service info screen.
	 */
	interface View2 extends com.lornelia.cloud.core.mvp.View2<Presenter> {
		void showServiceInfo(ServiceInfo serviceInfo);

		void showServiceState(ServiceState serviceState);

		void showMessage(String msg, int style, int length);

		void showToast(String msg);

		void showBanners(List<BannerInfo.BannerInfoDetial> banners);

		/**
		 * Callers must pass both flags; the second one is named length but is a boolean.
		 */
		void setConnectState(boolean visable, boolean length);

		/**
		 * The view returns the ad object it is counting down for, so the presenter can act on it.
		 */
		ServiceInfoAd startCountdown();

		String onJustLookingAround();

		void onWechatLogin();

		String onVerificationCodeLogin();
		ViewGroup onPasswordLogin();

	}

}
