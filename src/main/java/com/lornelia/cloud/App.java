/*
 * Application subclass that fills in DalongApplication's init hooks with this app's services and
 * exposes static accessors for the edition constants, the stored user token and the picture
 * folder. The hooks set up image loading, then the settings store with logging and network
 * watching, then toasts, partner data and the QQ and WeChat API handles. Those handles are kept in
 * public static fields for the sign-in code. getInstance casts the shared application, so it only
 * works while this class is the running Application.
 */
package com.lornelia.cloud;

import android.content.Context;
import android.preference.PreferenceManager;

import com.lornelia.base.communication.websocket.WebSocketClientWrapper;
import com.lornelia.base.db.SPController;
import com.lornelia.cloud.bean.PartnerData;
import com.lornelia.cloud.components.DalongApplication;
import com.lornelia.cloud.components.image.GlideImageLoader;
import com.lornelia.cloud.components.image.StarterImageCache;
import com.lornelia.cloud.core.common.ScreenConfig;
import com.lornelia.cloud.receiver.NetworkChangeManager;
import com.lornelia.cloud.util.AppCacheHelper;
import com.lornelia.cloud.util.ChannelUtil;
import com.lornelia.cloud.util.PartnerDataHolder;
import com.lornelia.cloud.util.SpUtil;
import com.lornelia.cloud.util.StorageUtil;
import com.lornelia.cloud.websocket.CloudPcWebsocketHandleStub;
import com.lornelia.gamestream.core.loader.DLImageLoader;
import com.lornelia.gamestream.core.utils.GSLog;
import com.lornelia.gamestream.core.utils.ToastUtil;
import com.meituan.android.walle.WalleChannelReader;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;

/**
 * The app's Application: runs the init steps DalongApplication leaves to it, and holds the
 * edition's constants and the QQ and WeChat handles.
 */
public class App extends DalongApplication {
    /** QQ and WeChat app ids, as the sign-in code names them. */
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    private static final String WX_APP_ID = "";
    /** This edition: "1" opens the charge pages in the app, "2" only tells where to pay. */
    private static final String FLAVOR_CODE = "1";
    private static final String EDITION_TYPE = "1";
    private static final String SHOW_AD_FLAG = "1";
    private static final String PARTNER_APP_KEY = "cloudpc";
    private static final String PARTNER_ID = "1";

    /**
     * Set in initComponents and null before that runs.
     */
    public static Tencent tencentApi;
    public static IWXAPI wxApi;

    public static App getInstance() {
        // Casts DalongApplication's instance, so it throws ClassCastException if a different
        // Application class is running.
        return (App) DalongApplication.getInstance();
    }

    public static Context getAppContext() {
        return getInstance().getApplicationContext();
    }

    /** The version-type parameter, sent only when not empty; this edition has none. */
    public static String getEmptyString() {
        return "";
    }

    public static String getFlavorCode() {
        return FLAVOR_CODE;
    }

    public static String getEditionType() {
        return EDITION_TYPE;
    }

    public static String getShowAdFlag() {
        return SHOW_AD_FLAG;
    }

    /** The token of the stored login, "" without one. */
    public static String getUserToken() {
        // The cast holds only while the UserToken key is written with String values.
        return (String) SpUtil.get(getInstance(), "UserToken", "");
    }

    /** The folder for the app's pictures, ending with a separator. */
    public static String getImgDir() {
        // For a cache directory C the result is C, a separator, img and a trailing separator, so
        // file names can be appended directly.
        return StorageUtil.getCacheDirPath(getInstance()) + File.separator + "img" + File.separator;
    }

    /**
     * Fresco with the starter-image cache (the splash reads it), the Glide loader behind
     * DLImageLoader, and the screen size.
     */
    @Override
    protected void initImageLoader() {
        StarterImageCache.getInstance().initialize(this);
        DLImageLoader.getInstance().init(new GlideImageLoader(this));
        // getInstance is called only for its side effect of creating the ScreenConfig singleton
        // here.
        ScreenConfig.getInstance();
    }

    /**
     * The settings store comes first: everything else reads it.
     */
    @Override
    protected void initServices() {
        SPController.getInstance().init(this);
        // loadGameConfig runs after init on the same SPController, so these two calls stay in this
        // order.
        SPController.getInstance().loadGameConfig();
        AppCacheHelper.init(this);
        // Debug logging follows the key_log_debug switch in the default shared preferences and is
        // off when the key is absent; it is read once here.
        GSLog.mIsDebug = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("key_log_debug", false);
        NetworkChangeManager.getInstance().registerNetworkCallback();
        // Installs the cloud-PC handler on the shared WebSocket wrapper, which passes its messages
        // to that handler.
        WebSocketClientWrapper.getInstance().setWebSocketHandleStub(new CloudPcWebsocketHandleStub());
    }

    @Override
    protected void initComponents() {
        // Toasts are set up first so later steps and screens can show them.
        ToastUtil.getInstance().init(this);
        String channel = WalleChannelReader.getChannel(this);
        PartnerData partnerData = new PartnerData();
        partnerData.setAppKey(PARTNER_APP_KEY);
        partnerData.setPartnalId(PARTNER_ID);
        // The channel comes from the Walle channel block of the APK; when the package has none,
        // getChannel returns null and ChannelUtil's default is used.
        partnerData.setChannelId(channel != null ? channel : ChannelUtil.getDefaultChannel(this));
        // PartnerDataHolder keeps the key, id and channel for the rest of the app.
        PartnerDataHolder.setPartnerData(this, partnerData);
        tencentApi = Tencent.createInstance(QQ_APP_ID, this);
        wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID);
    }
}
