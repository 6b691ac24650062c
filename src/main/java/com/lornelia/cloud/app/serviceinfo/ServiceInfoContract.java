/*
 * Declares the presenter and view contracts for the service-detail screen. The presenter loads the
 * service's state and info, repairs or releases the service, toggles overnight mode, loads banners
 * and handles queue and game-mark actions. The view renders what the presenter produces and hands
 * back its id, title, pop-up ad and content layout.
 */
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

	interface Presenter extends com.lornelia.cloud.core.mvp.Presenter {

		void loadServiceState();

		void loadServiceInfo(String serviceId);

		/**
		 * 修复云服
		 * @param cid
		 * @param cType
		 */
		void repairService(String cid, String cType);

		void setOvernightMode(boolean enable);

		void loadSuspendBanners(String serviceCode);

		void cacheQuitAd();

		/**
		 * Takes the same cid and cType pair as repairService.
		 */
		void requestReleaseText(String cid, String cType);

		void connectWithGameMark(String gameMark);

		/**
		 * 设置游戏标识
		 * @param gameMark
		 */
		void setGameMark(String gameMark);

		void requestChangeServerText(String cid);

		void askIfFixed();

		void updateQueueNumber(String queueNumber);

		void dismissQueueDialog();

		/**
		 * Lets callers check whether a view is still attached before they push results to it.
		 */
		boolean isViewAttached();
	}

	interface View2 extends com.lornelia.cloud.core.mvp.View2<Presenter> {
		void showServiceInfo(ServiceInfo serviceInfo);

		void showServiceState(ServiceState serviceState);

		void showMessage(String msg, int style, int length);

		void showToast(String msg);

		void showBanners(List<BannerInfo.BannerInfoDetial> banners);

		/**
		 * Carries two separate flags, one for in-use and one for restarting, so the view can show
		 * both states.
		 */
		void setConnectState(boolean isUse, boolean restarting);

		/**
		 * The view returns its pop-up ad, so the presenter can act on it.
		 */
		ServiceInfoAd getPopUpInfo();

		String getServiceTitle();

		void showRegisterHintDialog();

		String getServiceId();
		/**
		 * Exposes the screen's content container to the presenter.
		 */
		ViewGroup getContentLayout();

	}

}
