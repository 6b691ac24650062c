/*
 * Hosts a web page inside a WebView and bridges it to native features. onCreate seeds the login
 * cookies for the cloud API host when none exist. It then configures the WebView: settings, page
 * and progress clients, file choosers, download handling and the "dalong" JavaScript bridge.
 * Finally it reads the title and URL extras, adds signed partner parameters for some pages, and
 * loads the page. Page script calls the bridge methods to open pages, share, pay or show the
 * withdrawal-binding popup, and starting a payment sets pendingReload so onResume reloads.
 * File-chooser callbacks wait in fields until onActivityResult answers and clears them.
 */
package com.lornelia.cloud.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lornelia.base.db.SPController;
import com.lornelia.base.util.ViewUtils;
import com.lornelia.cloud.App;
import com.lornelia.cloud.R;
import com.lornelia.cloud.bean.PartnerData;
import com.lornelia.cloud.bean.SimpleResult;
import com.lornelia.cloud.mode.ApiFactory;
import com.lornelia.cloud.util.AppConstants;
import com.lornelia.cloud.util.ClickUtil;
import com.lornelia.cloud.util.DeviceUtils;
import com.lornelia.cloud.util.ImageLoader;
import com.lornelia.cloud.util.PartnerDataHolder;
import com.lornelia.cloud.util.PayManager;
import com.lornelia.cloud.util.SpUtil;
import com.lornelia.cloud.wiget.dialog.TipDialog;
import com.lornelia.cloud.wiget.popup.PayPopup;
import com.lornelia.cloud.wiget.popup.WxBindPopup;
import com.lornelia.dlbaselib.util.ParamSigner;
import com.lornelia.dlbaselib.util.SignUtil;
import com.lornelia.gamestream.core.utils.GSLog;
import com.lornelia.gamestream.core.utils.OnNoDoubleClickListener;
import com.fennevia.basemvp.BasePresenter;
import com.fennevia.basemvp.BaseView;
import com.fennevia.util.Logger;
import com.fennevia.util.NetUtil;
import com.lornelia.cloud.core.common.component.titlebar.DLTitleBar;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WebViewActivity extends BActivity<BaseView, BasePresenter<BaseView>> implements DownloadListener {
    /**
     * Intent extra keys read by initTitleAndGetUrl. openPage writes all three; newPage writes only
     * the title and URL, so pages it opens default to no sharing.
     */
    public static final String EXTRA_TITLE = "webViewAct_title";  //  标题
    public static final String EXTRA_URL = "webViewAct_url";  //  url
    public static final String EXTRA_IS_SHARE = "com.lornelia.cloud.activity.WebViewActivity.KEY_IS_SHARE";  //是否分享
    @BindView(R.id.webViewAct_webView)
    WebView mWebView;
    @BindView(R.id.webViewAct_progressBar)
    ProgressBar mProgressBar;
    @BindView(R.id.webViewAct_errView)
    View mErrView;
    @BindView(R.id.webViewAct_titleBar)
    DLTitleBar mTitleBar;
    @BindView(R.id.tv_web_page_share)
    TextView mTvShare;

    /**
     * URL loaded at creation, possibly extended with channelcode, udid and token. The error view,
     * onDataRefresh and reportShare reuse it. onKeyDown declares a local of the same name that
     * hides this field.
     */
    private String currentUrl;
    /**
     * Set to true whenever a payment is handed to PayManager.pay2 and not reset anywhere in this
     * class. Once set, every later onResume reloads the page.
     */
    private boolean pendingReload = false;
    /**
     * Case-insensitive match for http, https and file URLs and for the inline, data, about and
     * javascript schemes. It keeps such URLs inside the WebView unless a handler with data
     * authority and path filters exists.
     */
    private static final Pattern URL_SCHEME_PATTERN = Pattern.compile("(?i)((?:http|https|file):\\/\\/|(?:inline|data|about|javascript):)(.*)");


    /**
     * Created lazily on the first wxPutforward call and reused for later calls, with its listener
     * replaced each time.
     */
    private WxBindPopup wxForwardDialog;
    /**
     * Created lazily by launchPay and kept for the activity's lifetime.
     */
    private PayPopup payDialog;
    /**
     * Gate checked by the share button setup and by share, newShare and shareMedia. It starts
     * false and nothing in this class sets it, so those paths return early.
     */
    private boolean shareEnabled = false;

    /**
     * Cookies are written before initTitleAndGetUrl calls loadUrl, so the first request can carry
     * them. The WebView clients and bridge are also installed before that first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        initCookie();
        initWebView();
        initTitleAndGetUrl();
    }

    /**
     * Rebuilds the two auth cookies only when the cookie store holds nothing for the cloud base
     * URL. If a cookie already exists, the stored values are not reapplied.
     */
    private void initCookie() {
        String url = ApiFactory.getYunBaseUrl();
        CookieManager instance = CookieManager.getInstance();
        String cookieStr = instance.getCookie(url);
        GSLog.info("---initCookie--> " + (TextUtils.isEmpty(cookieStr) ? "empty" : "present"));
        if (TextUtils.isEmpty(cookieStr)) {
            // A missing stored value becomes an empty string, so the cookies are still written,
            // just with empty values.
            String userName = SPController.getInstance().getString("AUTH_VALUE", "");
            String passWord = SPController.getInstance().getString("SALT_VALUE", "");
            syncCookies(userName, passWord, url);
        }
    }

    /**
     * Wipes every cookie in the WebView store, then sets two cookies valid for the whole path of
     * url. From API 21 the removal is flushed before the new cookies are added; older versions
     * fall back to CookieSyncManager.sync.
     */
    private static void syncCookies(String auth, String saltkey, String url) {
        // CookieSyncManager.getInstance throws unless createInstance has run first, so this must
        // precede the pre-21 branch below.
        CookieSyncManager.createInstance(App.getInstance().getApplicationContext());
        CookieManager.getInstance().removeAllCookie();
        CookieManager.getInstance().removeSessionCookie();

        // For example, auth "abc" yields the cookie string lCoH_2132_auth=abc;path=/, applied to
        // every path on that host.
        String auth_cookie = "lCoH_2132_auth=" + auth + ";path=/";
        String saltkey_cookie = "lCoH_2132_saltkey=" + saltkey + ";path=/";

        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.removeSessionCookies(null);
            cookieManager.flush();
        } else {
            cookieManager.removeSessionCookie();
            CookieSyncManager.getInstance().sync();
        }
        cookieManager.setAcceptCookie(true);

        cookieManager.setCookie(url, auth_cookie);
        cookieManager.setCookie(url, saltkey_cookie);
        // Read back only to log whether any cookie is now present for url.
        String cookie = CookieManager.getInstance().getCookie(url);
        GSLog.info("----setCookie----> " + (TextUtils.isEmpty(cookie) ? "empty" : "present"));
        GSLog.info("----setCookieUrl----> " + url);
    }

    /**
     * Wires two views straight to wxPutforward. The first passes a non-empty openid, so
     * showWxForward picks the bound layout; the second passes all nulls, which selects the
     * not-bound layout.
     */
    private void initBindTestButtons() {
        findViewById(R.id.tv_web_hasBind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //  TODO Test    hasBind
                wxPutforward("", "", "testUser", "12345678");
            }
        });
        findViewById(R.id.tv_web_notBind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //  TODO Test    notBind
                wxPutforward(null, null, null, null);
            }
        });
    }

    /**
     * 打开网页
     * @param cxt   cxt
     * @param title 标题
     * @param url   网址
     */
    public static void
    openPage(Context cxt, String title, String url, boolean isShare) {
        Intent intent = new Intent(cxt, WebViewActivity.class);
        // A null title is simply omitted; initTitleAndGetUrl then falls back to the app name.
        if (title != null) {
            intent.putExtra(EXTRA_TITLE, title);
        }
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_IS_SHARE, isShare);
        // NEW_TASK lets callers pass a non-Activity context, such as the application context,
        // without startActivity failing.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cxt.startActivity(intent);
    }

    /**
     * 打开网页，特定的几个url按渠道判断：渠道"1"直接打开，渠道"2"弹出提示框
     *
     * @param cxt   cxt
     * @param title 标题
     * @param url   url
     */
    public static void openPageChecked(Context cxt, String title, String url) {
        // For any flavor code other than "1" or "2", the three guarded URLs are neither opened nor
        // answered with a dialog, so the call does nothing. All other URLs always open.
        if (AppConstants.ADD_MONEY_URL.equals(url) || AppConstants.DIST_ENTRANCE_URL.equals(url) || AppConstants.PRE_SELL_PAY_ALT_URL.equals(url)) {
            String flavorCode = App.getFlavorCode();
            if ("1".equals(flavorCode)) {
                openPage(cxt, title, url, false);
            } else if ("2".equals(flavorCode)) {
                new TipDialog(cxt).show();
            }
        } else {
            openPage(cxt, title, url, false);
        }
    }

    /**
     * Only after a payment was launched is the page fetched again. With LOAD_NO_CACHE, the reload
     * goes to the network.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (pendingReload) {
            mWebView.reload();
        }
    }

    /**
     * Reads the extras, decorates certain URLs, sets up the optional share button and the title,
     * then loads the URL. It must run after initWebView, so the clients and the bridge are active
     * for this load.
     */
    private void initTitleAndGetUrl() {
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        currentUrl = getIntent().getStringExtra(EXTRA_URL);
        Log.e("heheda", "-----initTitleAndGetUrl-----> " + currentUrl);

        boolean isShare = getIntent().getBooleanExtra(EXTRA_IS_SHARE, false);
        if (currentUrl != null) {
            // Pages whose URL contains activity.php or alipay.php get three query parameters
            // appended with a leading "&", joining an existing query string. A null PartnerData
            // leaves the URL unchanged.
            if (currentUrl.contains("activity.php") || currentUrl.contains("alipay.php")) {
                PartnerData partnerData = PartnerDataHolder.getPartnerData(this);
                if (partnerData != null) {
                    // The token is the app key followed by the partner id; for example, key "k1"
                    // and id "7" give "k17". It is signed by SignUtil and URL-encoded, while
                    // channelcode and udid are appended unencoded.
                    String token = partnerData.getAppKey() + "" + partnerData.getPartnalId();

                    token = SignUtil.sign(token);
                    // UTF-8 is always available, so the catch only logs. If it did fire, the
                    // assignment would be skipped and currentUrl would keep its undecorated value.
                    try {
                        String channelId = partnerData.getChannelId();
                        String uuid = DeviceUtils.getImei(getContext());
                        currentUrl = currentUrl + "&channelcode=" + channelId + "&udid=" + uuid
                                + "&token=" + URLEncoder.encode(token, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Hidden by default. The button is shown only when the caller asked for sharing and
        // shareEnabled is true.
        mTvShare.setVisibility(View.GONE);
        if (isShare && shareEnabled) {


            if (TextUtils.isEmpty(title)) {
                title = getString(R.string.app_name);
            }
            mTvShare.setVisibility(View.VISIBLE);
            // Copied into finals for the listener. The shared link is the decorated currentUrl,
            // token included.
            final String shareUrl = currentUrl;
            final String shareTitle = title;
            mTvShare.setOnClickListener(new OnNoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    ShareBoardConfig shareBoardConfig = new ShareBoardConfig();
                    shareBoardConfig.c(false);
                    shareBoardConfig.d(false);
                    new ShareAction(WebViewActivity.this).setDisplayList(SHARE_MEDIA.QQ,
                            SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE).withText("").setShareboardclickCallback(new ShareBoardlistener() {
                        @Override
                        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                            UMWeb web = new UMWeb(shareUrl);
                            web.setTitle(shareTitle);
                            UMImage thumb = new UMImage(WebViewActivity.this, R.mipmap.dalong_icon);
                            web.setThumb(thumb);
                            web.setDescription(getString(R.string.app_name));


                            new com.umeng.socialize.ShareAction(WebViewActivity.this).setPlatform(share_media)
                                    .withMedia(web)
                                    .setCallback(shareCallback).share();
                        }
                    }).open(shareBoardConfig);
                }
            });
        }
        Logger.debug("ming", "web url:" + currentUrl);
        if (!TextUtils.isEmpty(title)) {
            mTitleBar.setTitle(title);
        } else {
            mTitleBar.setTitle(getString(R.string.app_name));
        }
        mWebView.loadUrl(currentUrl);

        // Looks up cookies for a fixed host only to log whether any exist; loading is not
        // affected.
        String url = "http://wap.service.example";
        CookieManager instance = CookieManager.getInstance();
        String cookieStr = instance.getCookie(url);
        GSLog.info("heheda----url----> " + currentUrl);
        GSLog.info("heheda--cookieStr--> " + (TextUtils.isEmpty(cookieStr) ? "empty" : "present"));


    }


    /**
     * 配置WebView：设置项、WebViewClient、WebChromeClient和js接口
     */
    private void initWebView() {

        // Any exception thrown during setup is swallowed. Settings after the failing step are then
        // left unapplied, with nothing reported.
        try {
            WebSettings ws = mWebView.getSettings();

            ws.setPluginState(WebSettings.PluginState.ON);

            ws.setSupportZoom(true);

            ws.setBuiltInZoomControls(true);

            ws.setJavaScriptEnabled(true);
            ws.setJavaScriptCanOpenWindowsAutomatically(true);// 设置脚本是否允许自动打开弹窗
            ws.setDomStorageEnabled(true);

            // Every load skips the HTTP cache, including the reloads triggered from onResume.
            ws.setCacheMode(WebSettings.LOAD_NO_CACHE);

            String originalUa = ws.getUserAgentString();
            // Appends the marker with no separator. For example, a UA ending in "Mobile
            // Safari/537.36" becomes "...Mobile Safari/537.36DLBrowser", which pages can test for.
            String modifiedUa = originalUa + "DLBrowser";
            ws.setUserAgentString(modifiedUa);

            ws.setUseWideViewPort(true);

            ws.setLoadWithOverviewMode(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ws.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            // Downloads go to onDownloadStart, which hands the URL to another app.
            mWebView.setDownloadListener(this);

            mWebView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {

                    super.onPageStarted(view, url, favicon);

                    mProgressBar.setVisibility(View.VISIBLE);

                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return WebViewActivity.this.shouldOverrideUrl(view, url);
                }

                // Load errors, in both the old and new callback forms and for HTTP errors, are
                // only logged. None of these callbacks touches mErrView.
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    Logger.debug("", "web err0:" + description);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    Logger.error("", "web ERROR = " + error.toString());

                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    Logger.error("", "web onReceivedHttpError " + errorResponse.getData());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Logger.error("", "errResponse code: " + errorResponse.getStatusCode());
                    }


                }

                @Override
                public void onPageFinished(WebView arg0, String arg1) {
                    super.onPageFinished(arg0, arg1);
                    // Fades out only if the bar is still visible, so a bar already hidden by
                    // onProgressChanged is not animated again.
                    if (View.GONE != mProgressBar.getVisibility()) {
                        ViewUtils.fadeOut(mProgressBar, true);
                    }
                    // Before KitKat, images are switched off during setup and switched back on
                    // here once the page has finished loading.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        if (mWebView != null && mWebView.getSettings() != null &&
                                !mWebView.getSettings().getLoadsImagesAutomatically()) {
                            mWebView.getSettings().setLoadsImagesAutomatically(true);
                        }
                    }
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Every SSL error cancels the load, so no page with a certificate error is
                    // shown.
                    handler.cancel();
                }


            });
            mWebView.setWebChromeClient(new WebChromeClient() {

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    Log.i("ming", "progress;" + newProgress);
                    // Progress above 95 fades the bar out; 95 or below shows it at that value. For
                    // example, 40 shows 40% and 96 starts the fade.
                    if (newProgress > 95) {
                        if (View.GONE != mProgressBar.getVisibility()) {
                            ViewUtils.fadeOut(mProgressBar, true);
                        }
                    } else {

                        if (mProgressBar.getVisibility() != View.VISIBLE) {
                            mProgressBar.setVisibility(View.VISIBLE);
                        }
                        mProgressBar.setProgress(newProgress);
                    }
                    super.onProgressChanged(view, newProgress);
                }

                // 处理网页的file input，拉起系统选择器让用户选择文件
                @Override
                @SuppressLint("NewApi")
                public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback,
                                                 FileChooserParams fileChooserParams) {
                    // Keeps the callback so onActivityResult can answer it with at most one URI.
                    // Returning true tells WebView the app will deliver the result. Any openable
                    // file type is offered.
                    fileCallback = filePathCallback;
                    Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    fileIntent.setType("*/*");
                    Intent chooser = new Intent(Intent.ACTION_CHOOSER);
                    chooser.putExtra(Intent.EXTRA_INTENT, fileIntent);
                    startActivityForResult(chooser, REQUEST_MULTI_FILE);
                    return true;
                }

                // 旧版WebView的文件选择回调
                public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                    // These overloads carry no @Override; older WebView versions find them by
                    // name. acceptType and capture are ignored, and the chooser offers a file, a
                    // photo or a video capture.
                    singleFileCallback = uploadMsg;
                    startActivityForResult(createFileChooserIntent(), REQUEST_SINGLE_FILE);
                }

                public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                    singleFileCallback = uploadMsg;
                    startActivityForResult(createFileChooserIntent(), REQUEST_SINGLE_FILE);
                }

                // Unlike the other legacy overloads, this one offers only a file, so photoPath is
                // not refreshed for it.
                public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                    singleFileCallback = uploadMsg;
                    final Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    fileIntent.setType("*/*");
                    Intent chooserIntent = Intent.createChooser(fileIntent, "upload ok");
                    startActivityForResult(chooserIntent, REQUEST_SINGLE_FILE);
                }

            });

            // Page script reaches the @JavascriptInterface methods of this activity through the
            // global object named dalong. Those methods run on WebView's background bridge thread,
            // not the UI thread.
            mWebView.addJavascriptInterface(this, "dalong");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                //  同意webview自动加载图片
                mWebView.getSettings().setLoadsImagesAutomatically(true);
            } else {
                //  防止webview自动加载图片
                mWebView.getSettings().setLoadsImagesAutomatically(false);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds a chooser whose main option is any openable file and whose extra options are image
     * and video capture. As a side effect, createCameraIntent creates the photo folder and sets
     * photoPath.
     */
    private Intent createFileChooserIntent() {
        final Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
        fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
        fileIntent.setType("*/*");

        final Intent chooserIntent = createChooserIntent(createCameraIntent(),
                new Intent(MediaStore.ACTION_VIDEO_CAPTURE));
        chooserIntent.putExtra(Intent.EXTRA_INTENT, fileIntent);
        return chooserIntent;
    }

    /**
     * The intents are listed as extra chooser entries next to the EXTRA_INTENT the caller adds.
     */
    private Intent createChooserIntent(final Intent... intents) {
        final Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");
        return chooserIntent;
    }


    /**
     * Camera output location set by createCameraIntent. onActivityResult reads photoPath back when
     * the result carries no data.
     */
    private File dcimDir;

    private File photoDir;

    private String photoPath;

    private Intent createCameraIntent() {

        final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

        photoDir = new File(dcimDir.getAbsolutePath() + File.separator + "browser-photos");
        photoDir.mkdirs();
        // Each call picks a new file named after the current time in milliseconds, such as
        // browser-photos/<millis>.jpg under the public DCIM folder.
        photoPath = photoDir.getAbsolutePath() + File.separator + (System.currentTimeMillis()) + ".jpg";
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
        return cameraIntent;
    }

    /**
     * Returns false to let WebView load the URL itself, and true when the activity handled it or
     * chose to drop it. The URL is parsed as an intent: URI so that custom schemes and intent
     * links can resolve to other apps.
     */
    private boolean shouldOverrideUrl(WebView webView, String url) {
        Intent intent;
        try {
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            Log.w("WebViewClient", "" + url + ": " + e.getMessage());
            // A URL that cannot be parsed as an intent is left for WebView to load.
            return false;
        }
        ResolveInfo info = getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            // No app can handle it: a market search intent is built but not started,
            // and the WebView does not load the url either
            String packageName = intent.getPackage();
            if (packageName != null) {
                Intent marketIntent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://search?q=pname:" + packageName));
                marketIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            }
            return true;
        } else {
            // Adds BROWSABLE and clears any explicit component on both the intent and its
            // selector. As a result, the page can reach only activities that accept browser
            // launches, never a component it names itself.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            Intent selector = intent.getSelector();
            if (selector != null) {
                selector.addCategory(Intent.CATEGORY_BROWSABLE);
                selector.setComponent(null);
            }

            // Special case - never allow javascript, datauri, etc to start attached to any
            // other application.
            if (URL_SCHEME_PATTERN.matcher(url).matches() && !hasWebBrowser(intent)) {
                return false;
            }

            try {
                ComponentName name = intent.resolveActivity(getPackageManager());
                // name.toString() has the ComponentInfo{package/class} form. The test rejects the
                // system chooser (any name containing ResolverActivity) and UCMobile.
                boolean isSuchScheme = name != null && !name.toString().contains("ResolverActivity") &&
                        !name.toString().contains("UCMobile");

                // Re-admits HwResolverActivity, which the previous test rejected because the name
                // contains "ResolverActivity".
                isSuchScheme = isSuchScheme || (name != null && name.toString().contains("HwResolverActivity"));

                // When the handler is the vivo browser or any component whose name contains
                // BrowserActivity, the URL is an ordinary page, so it loads in this WebView
                // instead of leaving the app.
                if (name != null && name.toString().contains("com.vivo.browser.MainActivity") ||
                        name != null && name.toString().contains("BrowserActivity")) {
                    webView.loadUrl(url);
                    return true;
                }
                if (isSuchScheme) {
                    // Uses -1 because no result is wanted. If startActivityIfNeeded returns false,
                    // control falls through and WebView loads the URL.
                    if (startActivityIfNeeded(intent, -1)) {
                        return true;
                    }
                }
            } catch (Exception ex) {
                // Ignore error
            }
        }
        return false;
    }

    /**
     * Returns true when any matching activity's filter has at least one data authority and at
     * least one data path. A null or empty query result gives false.
     */
    private boolean hasWebBrowser(Intent browseIntent) {
        List<ResolveInfo> list = getPackageManager()
                .queryIntentActivities(browseIntent, PackageManager.GET_INTENT_FILTERS);
        if (list != null && list.size() != 0) {
            for (ResolveInfo info : list) {
                IntentFilter filter = info.filter;
                if (filter != null && filter.countDataAuthorities() != 0
                        && filter.countDataPaths() != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Hides the error view and retries the stored URL; with no URL, it only hides the view.
     */
    @OnClick(R.id.webViewAct_errView)
    public void errViewClicked() {
        mErrView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(currentUrl)) {
            mWebView.loadUrl(currentUrl);
        }
    }

    /**
     * Opens another instance of this activity from page script. The new URL still gets the
     * activity.php or alipay.php decoration in initTitleAndGetUrl.
     */
    @JavascriptInterface
    public void newPage(String title, String url) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra(WebViewActivity.EXTRA_URL, url);
        intent.putExtra(WebViewActivity.EXTRA_TITLE, title);
        startActivity(intent);
    }


    /**
     * Used by the title-bar button and by share(). All of its callbacks are empty, so unlike
     * ShareCallback, nothing is reported to the server.
     */
    UMShareListener shareCallback = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable throwable) {

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };

    // 网页分享(只支持分享到QQ和微信)
    @JavascriptInterface
    public void share(final String title, final String content, final String url) {
        Logger.debug("ming", "");
        // Nothing is shown when sharing is off or any of title, content or url is empty.
        if (!shareEnabled) return;
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content) || TextUtils.isEmpty(url)) {
            return;
        }
        ShareBoardConfig shareBoardConfig = new ShareBoardConfig();
        shareBoardConfig.c(false);
        shareBoardConfig.d(false);
        new ShareAction(this).setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .withText("").setShareboardclickCallback(new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {

                // Records the analytics event as soon as a platform is picked, before the share
                // itself starts, so cancelled shares are counted too.
                reportShare(share_media.name());
                UMWeb web = new UMWeb(url);
                web.setTitle(title);
                UMImage thumb = new UMImage(WebViewActivity.this, R.mipmap.dalong_icon);
                web.setThumb(thumb);
                web.setDescription(content);

                new com.umeng.socialize.ShareAction(WebViewActivity.this)
                        .setPlatform(share_media)
                        .withMedia(web)
                        .setCallback(shareCallback).share();
            }
        }).open(shareBoardConfig);

    }


    // 网页分享
    @JavascriptInterface
    public void newShare(final String title, final String content, final String url, final String shareType) {
        // Same flow as share(), but the callback is a ShareCallback carrying shareType, so a
        // successful share is reported to the server when shareType is non-empty.
        Logger.debug("ming", "");
        if (!shareEnabled || TextUtils.isEmpty(url) || TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
            return;
        }

        ShareBoardConfig shareBoardConfig = new ShareBoardConfig();
        shareBoardConfig.c(false);
        shareBoardConfig.d(false);
        new ShareAction(this).setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .withText("").setShareboardclickCallback(new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {

                reportShare(share_media.name());
                UMWeb web = new UMWeb(url);
                web.setTitle(title);
                UMImage thumb = new UMImage(WebViewActivity.this, R.mipmap.dalong_icon);
                web.setThumb(thumb);
                web.setDescription(content);

                new com.umeng.socialize.ShareAction(WebViewActivity.this)
                        .setPlatform(share_media)
                        .setCallback(new ShareCallback(shareType))
                        .withMedia(web)
                        .share();
            }
        }).open(shareBoardConfig);

    }

    // 分享图片
    @JavascriptInterface
    public void shareMedia(final String url, final String shareType, final int shareRange) {
        // Only the IMAGE range shares anything. The bitmap at url is loaded and shared as an
        // image, using itself as the thumbnail.
        Logger.info("cz_tag", "UMShare_shareMedia");

        if (!shareEnabled) return;
        ShareBoardConfig shareBoardConfig = new ShareBoardConfig();
        shareBoardConfig.c(false);
        shareBoardConfig.d(false);
        new ShareAction(this).setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE).withText("").setShareboardclickCallback(new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, final SHARE_MEDIA share_media) {
                reportShare(share_media.name());
                // For any other shareRange, TEXT included, picking a platform only records the
                // analytics event.
                if (ShareRangeMode.IMAGE == shareRange) { // 图片
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ImageLoader.loadBitmap(WebViewActivity.this.getApplicationContext(), url, new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    UMImage image = new UMImage(WebViewActivity.this, resource);
                                    UMImage thumb = new UMImage(WebViewActivity.this, resource);
                                    image.setThumb(thumb);
                                    new ShareAction(WebViewActivity.this)
                                            .setPlatform(share_media)
                                            .setCallback(new ShareCallback(shareType))
                                            .withMedia(image)
                                            .share();
                                }
                            });
                        }
                    });

                }
            }
        }).open(shareBoardConfig);
    }

    /**
     * Values page script passes as shareRange to shareMedia.
     */
    static class ShareRangeMode {
        public static final int TEXT = 0;  // 只能分享文本
        public static final int IMAGE = 1;  // 只能分享图片
    }

    /**
     * On success, reports the share to the cloud API with the share type and the stored phone
     * number and password. An empty shareType skips the report, and both the response and any
     * failure are ignored.
     */
    private class ShareCallback implements UMShareListener {

        private String shareType;

        ShareCallback(String shareType) {
            this.shareType = shareType;
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            if (!TextUtils.isEmpty(this.shareType)) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("type", this.shareType);
                map.put("uname", (String) SpUtil.get(getContext(), "UserPhoneNum", ""));
                map.put("passwd", (String) SpUtil.get(getContext(), "UserPsw", ""));
                // The signature is computed over the map while it holds only type, uname and
                // passwd. An entry added after this line would not be covered.
                map.put("auth", SignUtil.sign(ParamSigner.join(map)));
                ApiFactory.getYunApi()
                        .pageShare(map)
                        .enqueue(new Callback<SimpleResult>() {
                            @Override
                            public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
                            }

                            @Override
                            public void onFailure(Call<SimpleResult> call, Throwable t) {
                            }
                        });
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    }

    /**
     * For example, currentUrl U and media QQ record url U + "&shareMedia = QQ", spaces included,
     * under the FX_fenxiang event.
     */
    private void reportShare(String shareMedia) {
        Map<String, String> param = new HashMap<>();
        param.put("shareMedia", shareMedia);
        param.put("url", currentUrl + "&shareMedia = " + shareMedia);
        MobclickAgent.onEvent(this, "FX_fenxiang", param);
    }

    // 关闭当前页
    @JavascriptInterface
    public void back() {
        // Lets page script close this screen, for example after finishing a flow.
        Logger.debug("ming", "");
        finish();
    }

    // 支付
    @JavascriptInterface
    public void charge(final String payParam, final String code) {
        Logger.debug("ming", "" + payParam);
        // A fast repeat call or an empty payParam is ignored. Otherwise the popup is posted to the
        // WebView's thread because bridge calls arrive on a background thread.
        if (ClickUtil.isFastClick()) {
            return;
        }
        if (!TextUtils.isEmpty(payParam)) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    launchPay(payParam, code);
                }
            });
        }
    }

    @JavascriptInterface
    public void newcharge(final String payParam, final String payType, final String payCode, final String sign) {
        // An empty payType or a fast repeat call is ignored.
        if (TextUtils.isEmpty(payType) || ClickUtil.isFastClick()) {
            return;
        }
        // A non-numeric payType makes parseInt throw NumberFormatException out of this bridge
        // call. Numeric values other than 29, 31 and 32 do nothing.
        int mPayType = Integer.parseInt(payType);
        if (32 == mPayType || 31 == mPayType || 29 == mPayType) {
            PayManager.pay2(this, payParam, mPayType, payCode, sign);
            pendingReload = true;
        }


    }

    @JavascriptInterface
    public void wxPutforward(final String openid, final String nickname, final String headimgurl, final String cashCode) {
        // Creates the popup once, posts showWxForward to the UI thread, then installs the listener
        // that reports the bind result back to the page.
        Logger.error("", "WebViewActivity---openid = " + openid + " , " + nickname + " , " + headimgurl + " , " + cashCode);
        if (wxForwardDialog == null) {
            wxForwardDialog = new WxBindPopup(WebViewActivity.this);
        }
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                showWxForward(openid, nickname, headimgurl, cashCode);
            }
        });

        wxForwardDialog.setListener(new WxBindPopup.OnBindResultListener() {
            @Override
            public void onResult(boolean result) {
                String cmd;
                if (result) {
                    // For example, true builds "javascript:showSuccess()", and loadUrl runs it as
                    // a call to that global function in the current page.
                    cmd = String.format("javascript:%s()", "showSuccess");
                } else {
                    cmd = String.format("javascript:%s()", "showFalse");
                }
                mWebView.loadUrl(cmd);
            }
        });
    }

    private void showWxForward(String openid, String nickname, String headimgurl, String cashCode) {
        // A null or empty openid means no account is bound, so the not-bound layout is shown with
        // no data. Otherwise the avatar, nickname and cash code fill the bound layout.
        if (TextUtils.isEmpty(openid)) {
            wxForwardDialog.setBindType(WxBindPopup.TYPE_NOT_BOUND);
            wxForwardDialog.show(mWebView);
        } else {
            wxForwardDialog.setData(headimgurl, nickname, cashCode);
            wxForwardDialog.setBindType(WxBindPopup.TYPE_BOUND);
            wxForwardDialog.show(mWebView);
        }
    }

    /**
     * Shows the pay popup anchored to the WebView. PayManager receives the popup's getPayType
     * value instead of payParam, the page's code, and an empty sign.
     */
    private void launchPay(final String payParam, final String code) {
        if (payDialog == null) {
            payDialog = new PayPopup(WebViewActivity.this);
        }
        payDialog.show(mWebView, payParam, new PayPopup.OnPayTypeListener() {
            @Override
            public void onPayTypeSelected(int type) {
                // Popup type 2 maps to pay type 32 and every other type to 31; for example, 1
                // gives 31.
                int mPayType = (type == 2) ? 32 : 31;
                PayManager.pay2(WebViewActivity.this, payDialog.getPayType(), mPayType, code, "");
                pendingReload = true;
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded to the share SDK first, then matched against the two
        // file-chooser request codes. Each pending callback is called exactly once and cleared,
        // with null or an empty array on cancel, so WebView can open another chooser later.
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        Uri result = null;
        if (requestCode == REQUEST_SINGLE_FILE) {
            if (singleFileCallback != null) {
                if (data != null && resultCode == RESULT_OK) {
                    result = data.getData();
                }
                // RESULT_OK with no data means the camera wrote the photo to photoPath, so that
                // file's URI is returned if the file exists.
                if (result == null && data == null && resultCode == RESULT_OK) {
                    File cameraFile = new File(photoPath);
                    if (cameraFile.exists()) {
                        result = Uri.fromFile(cameraFile);
                        // Broadcast to the media scanner that we have a new photo
                        // so it will be added into the gallery for the user.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                    }
                }
                singleFileCallback.onReceiveValue(result);
                singleFileCallback = null;
            }
        } else if (requestCode == REQUEST_MULTI_FILE) {
            if (fileCallback != null) {
                if (data != null && resultCode == RESULT_OK) {
                    result = data.getData();
                }
                // The array holds zero or one URI; an empty array tells WebView the selection was
                // cancelled.
                if (result != null) {
                    Uri[] results = new Uri[]{result};
                    fileCallback.onReceiveValue(results);
                } else {
                    Uri[] results = new Uri[]{};
                    fileCallback.onReceiveValue(results);
                }
                fileCallback = null;
            }
        }
    }

    /**
     * Pending callback from onShowFileChooser, answered in onActivityResult.
     */
    public ValueCallback<Uri[]> fileCallback;

    /**
     * Pending callback from the legacy openFileChooser overloads.
     */
    private ValueCallback<Uri> singleFileCallback;

    /**
     * Request codes that separate the legacy single-file path from onShowFileChooser. They share
     * the code space with the share SDK requests that onActivityResult also forwards.
     */
    public static final int REQUEST_SINGLE_FILE = 1;

    public static final int REQUEST_MULTI_FILE = 2;

    // 下载
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Downloads are not done in-app: the URL goes to ACTION_VIEW for another app. If no app
        // can take it, the exception is swallowed and nothing happens.
        Logger.error("ming", "webview onDownloadStart url: " + url);
        try {
            Uri uri = Uri.parse(url);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键回退网页历史，跳过登录页和与当前页相同的记录，没有可回退的页面时关闭界面
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {

            // Starting one entry back, skips history entries that contain app_login.php or equal
            // the current URL, and jumps to the first other one. For example, with history [A,
            // login, A] and A current: step -1 is login and is skipped, step -2 equals A and is
            // skipped, and step -3 is out of range, so backUrl stays null and the screen closes.
            WebBackForwardList backForwardList = mWebView.copyBackForwardList();
            int step = -1;
            // Local copy of the WebView's current URL, distinct from the field that holds the
            // originally loaded URL.
            String currentUrl = mWebView.getUrl();
            String backUrl = null;
            while (mWebView.canGoBackOrForward(step)) {

                String url = backForwardList.getItemAtIndex(backForwardList.getCurrentIndex() + step).getUrl();
                if (url.contains("app_login.php") || currentUrl.equals(url)) {
                    step = step - 1;
                    continue;
                }

                backUrl = url;
                mWebView.goBackOrForward(step);
                break;
            }
            if (backUrl == null) {
                onBackPressed();
            }
            // With exactly two history entries and the login page current, the screen also closes,
            // whatever the loop did.
            if (backForwardList.getSize() == 2 && currentUrl.contains("app_login.php")) {
                onBackPressed();
            }
            return true;//不执行父类点击事件
        }
        return super.onKeyDown(keyCode, event);//继续执行父类其他点击事件
    }

    @Override
    public void onDataRefresh(int id) {
        super.onDataRefresh(id);
        // Retries the original URL only while the error view is showing and the network is
        // available again.
        if (mErrView.getVisibility() != View.GONE && NetUtil.isNetworkAvailable(this)) {
            if (!TextUtils.isEmpty(currentUrl)) {
                mErrView.setVisibility(View.GONE);
                mWebView.loadUrl(currentUrl);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            try {
                // Loads an empty page, clears history and detaches the view before destroy, so the
                // WebView stops its content and is not destroyed while still attached. Any
                // exception here is ignored, and super.onDestroy still runs.
                mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                mWebView.clearHistory();
                ((ViewGroup) mWebView.getParent()).removeView(mWebView);
                mWebView.destroy();
                mWebView = null;
            } catch (Exception e) {
            }
        }
        super.onDestroy();
    }
}
