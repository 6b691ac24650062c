/*
 * Declares the contract between the mine tab's view and its presenter. The presenter side covers
 * refreshing, cached data, the app market, user, VIP and banner loading, and feedback. The view
 * side receives user info, banners, a success flag, loading hiding and error messages, and is
 * typed to this Presenter through BaseView.
 */
package com.lornelia.cloud.app.home.minetab;

import android.content.Context;

import com.lornelia.cloud.bean.BannerInfo;
import com.lornelia.cloud.bean.UserInfo;

import java.util.List;

public class MineTabContract {

    interface View extends com.lornelia.cloud.core.mvp.BaseView<Presenter> {
        void showUserInfo(UserInfo data);

        void showBanners(List<BannerInfo.BannerInfoDetial> banners);

        void showSuccessFlag(boolean flag);

        void hideLoading();

        void showError(String message);
    }

    interface Presenter extends com.lornelia.cloud.core.mvp.Presenter {

        /**
         * 刷新数据
         */
        void refreshAll();

        /**
         * 获取本地缓存数据
         */
        void loadCachedData();


        /**
         * 拉起应用市场，评论
         */
        void openMarket(boolean isDeft);

        void loadUserInfo();

        void loadVipInfo();

        void loadBanners();

        /**
         * The meaning of the int and String arguments is not fixed by this contract.
         */
        void submitFeedback(Context context, int i, String s);
    }
}
