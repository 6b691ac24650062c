/*
 * Backs the start screen with two network tasks. bind loads the launcher banner and caches its
 * image and details. reportLaunch sends a launch log, and its success triggers a one-time
 * first-install report. The view is held directly and registered through setPresenter in the
 * constructor, and the banner callback is built there as well, so bind can be called straight
 * after construction.
 */
package com.lornelia.cloud.app.appstarter;

import android.text.TextUtils;

import com.lornelia.base.components.AppInfo;
import com.lornelia.base.db.SPController;
import com.lornelia.base.io.DLFailLog;
import com.lornelia.cloud.bean.BannerInfo;
import com.lornelia.cloud.bean.PartnerData;
import com.lornelia.cloud.bean.SimpleResult;
import com.lornelia.cloud.components.DalongApplication;
import com.lornelia.cloud.components.image.StarterImageCache;
import com.lornelia.cloud.core.mvp.View2;
import com.lornelia.cloud.logging.LogApi;
import com.lornelia.cloud.logging.callback.LogCallback;
import com.lornelia.cloud.mode.BannerLoader;
import com.lornelia.cloud.mode.callback.BannerCallback;
import com.lornelia.cloud.util.AppCacheHelper;
import com.lornelia.cloud.util.PartnerDataHolder;

import java.util.List;

public class StarterPresenterImpl implements StarterContract.StarterPresenter {
    private StarterContract.StarterView view;
    private BannerCallback bannerCallback;

    public StarterPresenterImpl(StarterContract.StarterView view) {
        this.view = view;
        view.setPresenter(this);

        bannerCallback = new BannerCallback() {
            @Override
            public void onResult(Object t) {

            }

            @Override
            public void onSuccess(List banners) {
                // Only the first banner is used; an empty list, a missing image URL or a failed
                // load leaves whatever splash was cached before.
                if (banners != null && !banners.isEmpty()) {
                    final BannerInfo.BannerInfoDetial bannerInfoDetial = (BannerInfo.BannerInfoDetial) banners.get(0);
                    if(bannerInfoDetial != null && !TextUtils.isEmpty(bannerInfoDetial.getAd_image())){
                        //下载新的广告图片并保存显示时间,点击类型
                        StarterImageCache cache = StarterImageCache.getInstance();
                        // The start screen has already read its cached ad before bind runs, so
                        // what is saved here can affect only a later launch.
                        cache.cacheStarterImage(bannerInfoDetial.getAd_image(), cache.starterPath, "starter.png");
                        AppCacheHelper.saveSplashInfo(bannerInfoDetial);
                    }
                }
            }

            @Override
            public void onError(String errorInfo) {

            }
        };
    }

    @Override
    public void reportLaunch() {
        LogApi.getInstance().logLogin("1", new LogCallback(){
            @Override
            public void onSuccess(SimpleResult simpleResult) {
                //上报首次启动，之后可以发送首次安装上报
                reportFirstInstall();
            }

            // A failed launch log skips the first-install report, leaving it for a later launch.
            @Override
            public void onFail(DLFailLog dlFailLog) {

            }
        });
    }

    private void reportFirstInstall() {
        // The flag defaults to true and is cleared only when the server reports success, so a
        // failed or rejected report is tried again after the next successful launch log; builds
        // with version code 517 or below never send it.
        final boolean firstInstall = SPController.getInstance().getBooleanValue("key_first_install", true);
        if (firstInstall && AppInfo.getVersionCode() > 517) {
            PartnerData partnerData = PartnerDataHolder.getPartnerData(DalongApplication.getInstance());
            LogApi.getInstance().logFirstInstall(partnerData, new LogCallback() {
                @Override
                public void onSuccess(SimpleResult simpleResult) {
                    if (simpleResult.isSuccess()) SPController.getInstance().setBooleanValue("key_first_install", false);
                }

                @Override
                public void onFail(DLFailLog dlFailLog) {

                }
            });
        }
    }

    @Override
    public void loadBanner() {
        BannerLoader.loadBanners("launcher" , "1", "", bannerCallback);
    }

    @Override
    public View2 getView() {
        return view;
    }

    @Override
    public void bind() {
        //加载广告
        loadBanner();
    }

    @Override
    public void unbind() {

    }
}
