/*
 * Runs the home tab: bind() builds the result callbacks and request objects and starts a poll
 * timer, and loadHomeData() then sends separate requests for user info, index banners, ad text,
 * service kinds, a suspend banner and often-used products. Each callback pushes its result to the
 * view only while viewRef still yields it, and most also write to AppCacheHelper so that
 * restoreCache() can repaint the tab from stored data. Often-used products load in two steps:
 * product codes first, then one batch detail query whose results are merged with the per-code use
 * values. bind() must run before any load method, because the callbacks, homeApi and userInfoApi
 * are all created there and are null before it.
 */
package com.lornelia.cloud.app.home.hometab;

import com.lornelia.base.communication.websocket.WebSocketClientWrapper;
import com.lornelia.base.util.GsonHelper;
import com.lornelia.cloud.R;
import com.lornelia.cloud.api.callback.AdTextCallback;
import com.lornelia.cloud.api.callback.ProductsCallback;
import com.lornelia.cloud.api.callback.ServiceKindsCallback;
import com.lornelia.cloud.api.callback.UserInfoUpdateCallback;
import com.lornelia.cloud.api.request.HomeDataRequest;
import com.lornelia.cloud.api.userinfo.UserInfoApi;
import com.lornelia.cloud.app.home.HomePageActivity;
import com.lornelia.cloud.app.quicklogin.QuickLoginActivity;
import com.lornelia.cloud.bean.AdText;
import com.lornelia.cloud.bean.BannerInfo;
import com.lornelia.cloud.bean.KindsData;
import com.lornelia.cloud.bean.ProductCode;
import com.lornelia.cloud.bean.Products;
import com.lornelia.cloud.bean.ServiceType;
import com.lornelia.cloud.bean.UserInfo;
import com.lornelia.cloud.core.mvp.View2;
import com.lornelia.cloud.mode.ApiResponse;
import com.lornelia.cloud.mode.BannerLoader;
import com.lornelia.cloud.mode.ProductDetailLoader;
import com.lornelia.cloud.mode.callback.BannerCallback;
import com.lornelia.cloud.util.AppCacheHelper;
import com.lornelia.cloud.util.CountdownTimer;
import com.lornelia.cloud.util.PackageUtils;
import com.lornelia.cloud.util.SpUtil;
import com.lornelia.cloud.util.UserUtil;
import com.lornelia.cloud.wiget.dialog.HintDialog;
import com.lornelia.cloud.wiget.dialog.MessageDialog2;
import com.lornelia.dlbaselib.util.SignUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>Title:HomeTabPresenterImpl</p>
 * <p>Description: 首页</p>
 */

public class HomeTabPresenterImpl implements HomeTabContract.HomeTabPresenter {

    //-------------callbacks------------------
    private BannerCallback bannerCallback;
    private AdTextCallback adCallback;
    private ProductsCallback productCallback;
    private ServiceKindsCallback kindsCallback;
    private UserInfoUpdateCallback userInfoCallback;
    private BannerCallback suspendCallback;
    private HintDialog hintDialog;
    /**
     * Set to false by the first productCallback onFinish that runs while the view is attached, so
     * the login-expired dialog opens at most once for each presenter instance.
     */
    private boolean firstVisit = true;//首页是否第一次可见
    //提供View和生命周期方法
    private HomeTabContract.HomeTabView view;
    private WeakReference<HomeTabContract.HomeTabView> viewRef; //弱引用,在需用到view时使用
    /**
     * Created by bind() and set to null by cancelTimers(); bind() reuses it when it is not null.
     */
    private CountdownTimer pollTimer;//5s刷新
    private HomeDataRequest homeApi;
    private UserInfoApi userInfoApi;
    /**
     * Created lazily by startCountdown() and set to null by cancelTimers().
     */
    private CountdownTimer delayTimer;//2s loading延迟

    /**
     * Only registers with the view and keeps both references; no callbacks or request objects
     * exist until bind() runs.
     */
    public HomeTabPresenterImpl(HomeTabContract.HomeTabView view) {
        this.view = view;
        view.setPresenter(this);
        viewRef = new WeakReference<>(view);
    }

    /**
     * 创建callbacks
     */
    private void createCallbacks() {


        bannerCallback = new BannerCallback() {
            @Override
            public void onResult(Object banners) {

            }

            // Caches the list under the key that restoreCache() reads, and does so even when the
            // view is gone, so a later restore still shows the newest banners.
            @Override
            public void onSuccess(List banners) {
                if (isViewAttached()) {
                    viewRef.get().showBanners(banners);
                }
                AppCacheHelper.saveBannerList(banners, "key_home_banner");
            }

            @Override
            public void onError(String msg) {
                if (isViewAttached()) {
                    viewRef.get().showMessage(msg);
                }
            }
        };

        adCallback = new AdTextCallback() {
            @Override
            public void onResponse(List<AdText> data, ApiResponse<List<AdText>> apiResponse) {
                if (isViewAttached()) {
                    viewRef.get().showAds(data);
                }
                AppCacheHelper.saveAdText(apiResponse);
            }

            // Shows a message only when hasError is true, so a successful result with a message
            // stays silent.
            @Override
            public void onResult(boolean hasError, String msg) {
                if (isViewAttached() && hasError) {
                    viewRef.get().showMessage(msg);
                }
            }
        };

        productCallback = new ProductsCallback() {
            @Override
            public void onProducts(List<Products> list) {
                if (isViewAttached()) {
                    viewRef.get().showProducts(list);
                }
            }

            @Override
            public void onProductCodes(List<ProductCode> list) {
                queryProductDetails(list);
            }

            // Runs at the start of every often-used products request, and the hint dialog built on
            // the first call is reused after that.
            @Override
            public void onStart() {
                //游客可弹窗
                showLoginHint();
            }

            @Override
            public void onFinish() {
                // The flag is cleared before the dialog opens, so a second onFinish arriving
                // during the dialog cannot open it again.
                if (isViewAttached() && firstVisit) {//可见后是第一次调用常用接口就弹窗
                    firstVisit = false;//立即改为false
                    showLoginExpired();
                }
            }

            @Override
            public void onResult(boolean hasError, String msg) {
                if (isViewAttached() && hasError) {
                    viewRef.get().showMessage(msg);
                }
            }
        };

        kindsCallback = new ServiceKindsCallback() {
            @Override
            public void onKinds(List<ServiceType> data, KindsData kinds) {
                if (isViewAttached()) {
                    viewRef.get().showServiceTypes(data);
                }
                // Kinds are cached only when not null; restoreCache() calls getKinds().getData(),
                // so it guards the cached value the same way.
                if (kinds != null) {
                    AppCacheHelper.saveKinds(kinds);
                }
            }

            @Override
            public void onResult(boolean hasError, String msg) {
                // Unlike the other callbacks, this one shows the message whether or not hasError
                // is set.
                if (isViewAttached()) {
                    viewRef.get().showMessage(msg);
                }
            }
        };

        userInfoCallback = new UserInfoUpdateCallback() {
            @Override
            public void onUserInfo(UserInfo data) {
                if (isViewAttached()) {
                    viewRef.get().showUserInfo(data);
                }
                AppCacheHelper.saveUserInfo(data);
            }

            // Reacts to showError, not hasError, and routes the text to showLoginError instead of
            // showMessage.
            @Override
            public void onResult(boolean hasError, boolean showError, String msg) {
                if (isViewAttached() && showError) {
                    viewRef.get().showLoginError(msg);
                }
            }
        };

        suspendCallback = new BannerCallback() {
            @Override
            public void onResult(Object o) {

            }

            // Compares signatures of the JSON for the cached and fresh lists. For example, if the
            // cache holds [A] and the server returns [A, B], the signatures differ, so the stored
            // show time is reset and [A, B] is shown; if both hold [A], the cached list is shown.
            // This callback never writes the fresh list to key_home_suspend itself.
            @Override
            public void onSuccess(List banners) {
                List<BannerInfo.BannerInfoDetial> list = AppCacheHelper.getBannerList("key_home_suspend");
                if (list != null) {
                    String toFile = SignUtil.sign(GsonHelper.getGson().toJson(list));
                    String toServer = SignUtil.sign(GsonHelper.getGson().toJson(banners));
                    if (!toFile.equals(toServer)) {
                        // Clearing the shown-time value ties it to the banner content, so it is
                        // reset whenever the content changes.
                        AppCacheHelper.putString("key_home_box_banner_showed_time", "");
                        if (isViewAttached()) {
                            viewRef.get().showSuspendBanner(banners);
                        }
                    } else {
                        if (isViewAttached()) {
                            viewRef.get().showSuspendBanner(AppCacheHelper.getBannerList("key_home_suspend"));
                        }
                    }
                } else {
                    if (isViewAttached()) {
                        viewRef.get().showSuspendBanner(banners);
                    }
                }
            }

            @Override
            public void onError(String msg) {
                if (isViewAttached()) {
                    viewRef.get().showMessage(msg);
                }
            }
        };
    }

    /**
     * @return view层是否还活着
     */

    private boolean isViewAttached() {
        // A null from get() means the view was collected, and every callback checks this before
        // touching the view.
        return viewRef != null && viewRef.get() != null;
    }

    /**
     * 创建回调和请求对象，并启动定时器
     */

    @Override
    public void bind() {
        // Callbacks are created first, because the request objects built next are only ever handed
        // these fields.
        createCallbacks();
        homeApi = new HomeDataRequest();
        userInfoApi = new UserInfoApi();
        if (pollTimer == null) {
            // onTick cancels the timer once the view is visible. onFinish cancels it again if the
            // view is still loading and always calls onTimeout.
            pollTimer = new CountdownTimer(5, new CountdownTimer.TimerListener() {
                @Override
                public void onTick(int l) {
                    if (view.isVisible()) {
                        pollTimer.cancel();
                    }
                }

                @Override
                public void onFinish() {
                    if (view.isLoading()) {
                        pollTimer.cancel();
                    }
                    view.onTimeout();
                }
            });
        }
        pollTimer.start();
    }

    @Override
    public View2 getView() {
        return view;
    }

    @Override
    public void startCountdown() {
        if (delayTimer == null) {
            // Its onFinish calls onTimeout with no visibility check, unlike the poll timer.
            delayTimer = new CountdownTimer(2, new CountdownTimer.TimerListener() {
                @Override
                public void onTick(int l) {

                }

                @Override
                public void onFinish() {
                    view.onTimeout();
                }
            });
        }
        // Runs on every call, including the first, when nothing has started yet.
        delayTimer.cancel();//先清除定时
        delayTimer.start();
    }

    @Override
    public void stopCountdown() {
        // Does nothing when startCountdown() was never called or cancelTimers() has already
        // cleared the timer.
        if (delayTimer != null) {
            delayTimer.cancel();
        }
    }

    @Override
    public void loadHomeData(boolean isLogin) {
        //1 用户信息
        if ("member".equals(UserUtil.getUserType()) && isLogin) {
            refreshUserInfo();
        } else if (!isLogin) {
            if (isViewAttached()) {
                viewRef.get().showUserInfo(AppCacheHelper.getUserInfo());
            }
        }

        // The five loads below each have their own callback, so their order does not decide the
        // order of the results.
        loadIndexBanners();

        loadAds();//广告词

        loadKinds();

        loadSuspendBanner();

        loadProducts();
    }

    @Override
    public void loadIndexBanners() {
        // The two banner loads differ only in the second argument and the callback; see
        // loadSuspendBanner().
        BannerLoader.loadBanners("index", "1", "", bannerCallback);
    }

    @Override
    public void loadAds() {
        homeApi.requestAdText(adCallback);
    }

    @Override
    public void loadProducts() {
        // Skipped entirely when the view is gone, because the phone, token and version code all
        // come from its Context; onStart and onFinish then do not fire either.
        if (isViewAttached()) {
            homeApi.requestOftenUsedProducts(UserUtil.getUserType(),
                    (String) SpUtil.get(viewRef.get().getContext(), "UserPhoneNum", ""),
                    (String) SpUtil.get(viewRef.get().getContext(), "UserToken", ""), PackageUtils.getVersionCode(viewRef.get().getContext(),
                            viewRef.get().getContext().getPackageName()), productCallback);
        }
    }

    @Override
    public void loadKinds() {
        // Sends the user type and stored phone number only, with no token.
        homeApi.requestServiceKinds(UserUtil.getUserType(), (String) SpUtil.get(viewRef.get().getContext(), "UserPhoneNum", ""), kindsCallback);
    }

    @Override
    public void cancelTimers() {
        // Both timers are set to null so that the next bind() or startCountdown() builds fresh
        // instances.
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
        if (delayTimer != null) {
            delayTimer.cancel();
            delayTimer = null;
        }

    }

    @Override
    public void refreshUserInfo() {
        if (isViewAttached()) {
            String username = (String) SpUtil.get(viewRef.get().getContext(), "UserPhoneNum", "");
            String psw = (String) SpUtil.get(viewRef.get().getContext(), "UserPsw", "");
            // The token is read from check_login_token_key, which is a different key from the
            // UserToken used by loadProducts().
            String token = (String) SpUtil.get(viewRef.get().getContext(), "check_login_token_key", "");
            userInfoApi.fetchUserInfo(username, psw, token, userInfoCallback);
        }
    }

    @Override
    public void loadSuspendBanner() {
        BannerLoader.loadBanners("index", "2", "", suspendCallback);
    }

    @Override
    public void restoreCache() {
        // Paints the tab from cache without any network call; user info is restored only for
        // members, and kinds only when a cached KindsData exists.
        if (isViewAttached()) {
            if ("member".equals(UserUtil.getUserType())) { //会员用户
                viewRef.get().showUserInfo(AppCacheHelper.getUserInfo());
            }
            viewRef.get().showBanners(AppCacheHelper.getBannerList("key_home_banner"));
            viewRef.get().showAds(AppCacheHelper.getAdText());
            viewRef.get().showProducts(AppCacheHelper.getOfenUsed());
            if (AppCacheHelper.getKinds() != null) {
                viewRef.get().showServiceTypes(AppCacheHelper.getKinds().getData());
            }
        }
    }

    /**
     * 显示游客弹窗
     */
    private void showLoginHint() {
        // The dialog is built once with cancel and ok buttons, and only the confirm button opens
        // QuickLoginActivity.
        if (hintDialog == null) {
            if (isViewAttached()) {
                hintDialog = new HintDialog(viewRef.get().getContext());
                hintDialog.setButtonText(viewRef.get().getContext().getResources().getString(R.string.cancel), viewRef.get().getContext().getResources().getString(R.string.ok));
                hintDialog.setContent(viewRef.get().getContext().getResources().getString(R.string.no_login));
                hintDialog.setOnHintClickListener(new HintDialog.OnHintClickListener() {
                    @Override
                    public void onClick(int which) {
                        if (which == HintDialog.WHICH_CONFIRM) {
                            QuickLoginActivity.start(viewRef.get().getContext(), 1);
                        }
                    }
                });
            }
        }
        hintDialog.show();
    }

    /**
     * 显示登录过期弹窗
     */
    private void showLoginExpired() {
        if (viewRef != null) {
            MessageDialog2.show(viewRef.get().getContext(),
                    viewRef.get().getContext().getResources().getString(R.string.loginExpiration), "前往登录",
                    new MessageDialog2.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            UserUtil.setUserType("visitor");
                            SpUtil.remove(viewRef.get().getContext(), "UserPsw");
                            SpUtil.remove(viewRef.get().getContext(), "UserPhoneNum");
                            SpUtil.remove(viewRef.get().getContext(), "UserToken");
                            AppCacheHelper.clearCache();
                            WebSocketClientWrapper.getInstance().disConnect();
                            QuickLoginActivity.start(viewRef.get().getContext(), 1);
                            if (viewRef.get().getContext() instanceof HomePageActivity) {
                                ((HomePageActivity) viewRef.get().getContext()).finish();
                            }
                        }
                    });
        }

    }


    /**
     * 查询常用产品详情
     *
     * @param list 常用产品编码
     */
    private void queryProductDetails(final List<ProductCode> list) {
        // A null or empty code list still shows and caches an empty list, so products from a
        // previous load are cleared from both the view and the cache.
        if (list == null || list.size() == 0) {
            List<Products> data = new ArrayList<>();
            if (isViewAttached()) {
                viewRef.get().showProducts(data);
            }
            AppCacheHelper.saveOfenUsed(data);
            return;
        }
        // Each code is followed by a comma, so the codes "A" and "B" give "A,B,". The substring
        // call below cuts the last character to send "A,B", which works because the list is known
        // to be non-empty here.
        StringBuilder productcodes = new StringBuilder();
        for (ProductCode productCode : list) {
            productcodes.append(productCode.getProductcode()).append(",");
        }
        String productsStr = productcodes.toString();
        //3 批量查产品详情
        ProductDetailLoader.loadDetails(productsStr.substring(0, productsStr.length() - 1), new ProductDetailLoader.ProductDetailCallback() {
            @Override
            public void onProducts(List<Products> data) {
                // The code list is final so that this callback can pass the same codes and use
                // values into the merge.
                mergeProductUse(data, list);
            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    /**
     * 合并使用情况，显示常用数据
     *
     * @param list        常用详情
     * @param productUses 常用使用情况
     */
    private void mergeProductUse(List<Products> list, List<ProductCode> productUses) {
        // Empty or null details return early, so neither the view nor the cache changes, and the
        // earlier products stay in place.
        if (list == null || list.size() == 0) {
            return;
        }
        // Every product is compared with every code. When a code appears more than once, the use
        // value of the last match wins, and a product with no matching code keeps its existing
        // LUse.
        for (Products product : list) {
            for (ProductCode productUse : productUses) {
                if (productUse.getProductcode() != null && productUse.getProductcode().equals(product.getProductcode())) {
                    product.setLUse(productUse.getUse());
                }
            }
        }
        if (isViewAttached()) {
            viewRef.get().showProducts(list);
        }
        AppCacheHelper.saveOfenUsed(list);
    }

    @Override
    public void unbind() {

    }
}
