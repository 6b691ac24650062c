/*
 * Defines the home screen's MVP pair. The presenter builds the tabs and their pager adapter and
 * runs the login, version, permission and banner work. It sends results back through the view's
 * setters and callbacks.
 */
package com.lornelia.cloud.app.home;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;

import com.lornelia.cloud.bean.BannerInfo;
import com.lornelia.cloud.core.base.BaseImmersionFragment;
import com.lornelia.cloud.core.mvp.Presenter;
import com.lornelia.cloud.core.mvp.BaseView;
import com.lornelia.cloud.util.addialog.bean.AdInfo;

import java.util.List;

public class HomeContract {

    /**
     * Inside this class the simple name Presenter refers to the nested interface below, not to the
     * imported core one, so the view is typed to the home presenter.
     */
    interface View2 extends BaseView<Presenter> {
        void setAdapter(PagerAdapter adapter);

        void initBottomBar();

        void setBannerVisibility(int visibility);

        void showBanners(List<BannerInfo.BannerInfoDetial> datas);

        void onLoginResult(boolean result);

        void showLoginError(String error);
    }

    /**
     * The fully qualified name is needed because the simple name Presenter here would refer to
     * this interface itself.
     */
    interface Presenter extends com.lornelia.cloud.core.mvp.Presenter {
        void checkVersion();         // 检查APP版本更新

        void autoLogin();               // 自动登录

        void loadNoviceGuide();

        List<HomeTabInfo> getTabs();

        BaseImmersionFragment getFragment(int index);

        void onStart();

        /**
         * The hosting screen passes its permission results on to the presenter, which acts only on
         * the storage request code.
         */
        void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

        void dismissPrompt();

        void loadHomeBoxBanners();

        void reportAdClicks(List<AdInfo> data);

        void deleteMessages(Context mContext);
    }
}
