/*
 * Declares the home tab's view and presenter contract: the presenter declares loading or
 * cache-restoring of user info, banners, ad texts, products and service types, plus countdown and
 * timer controls, while the view declares a show method for each kind of data and calls for
 * timeout, login error and loading state.
 */
package com.lornelia.cloud.app.home.hometab;

import com.lornelia.cloud.bean.AdText;
import com.lornelia.cloud.bean.BannerInfo;
import com.lornelia.cloud.bean.Products;
import com.lornelia.cloud.bean.ServiceType;
import com.lornelia.cloud.bean.UserInfo;
import com.lornelia.cloud.core.mvp.Presenter;
import com.lornelia.cloud.core.mvp.View2;

import java.util.List;

/**
 * 主页-主页tab 页
 */
public class HomeTabContract {

    /**
     * Package-private, so only classes in this package can implement it; the type argument ties
     * the view to its presenter contract.
     */
    interface HomeTabView extends View2<HomeTabPresenter> {


        void showUserInfo(UserInfo data);

        void showBanners(List<BannerInfo.BannerInfoDetial> data);
        /**
         * 显示广告词
         */
        void showAds(List<AdText> data);

        void showProducts(List<Products> data);

        void showServiceTypes(List<ServiceType> data);

        void onTimeout();

        void showSuspendBanner(List<BannerInfo.BannerInfoDetial> list);

        void showLoginError(String msg);

        /**
         * These queries let a caller check the view's state before pushing results or dismissing
         * loading.
         */
        boolean isVisible();

        boolean isLoading();

        void dismissLoading();

    }

    /**
     * Also package-private; loadHomeData takes the login state as its only input.
     */
    interface HomeTabPresenter extends Presenter {

        void startCountdown();

        void stopCountdown();

        /**
         * 加载首页数据
         */
        void loadHomeData(boolean isLogin);

        /**
         * 获取首页banners
         */
        void loadIndexBanners();

        /**
         * 获取广告词
         */
        void loadAds();

        /**
         * 加载常用商品数据
         */
        void loadProducts();

        /**
         * 加载分类数据
         */
        void loadKinds();

        /**
         * 取消定时器
         */
        void cancelTimers();

        /**
         * 刷新用户信息
         */
        void refreshUserInfo();

        void loadSuspendBanner();

        /**
         * 从缓存恢复用户信息、banner、广告词、常用及分类数据
         */
        void restoreCache();

    }

}
