/*
 * Holds page addresses built from one shared base, so changing the base moves every page. It also
 * holds static flags that screens set and read as plain process-wide state, without
 * synchronization; they live only in memory and start again at false or 0 in a new process.
 */
package com.lornelia.cloud.util;

/**
 * Web pages the app opens, and app-wide flags.
 */
public class AppConstants {

    /**
     * Ends with a slash, so each path below is appended without one.
     */
    private static final String WAP = "http://wap.example/";

    public static final String ADD_MONEY_URL = WAP + "pay/recharge";
    public static final String CHARGE_URL = WAP + "pay/charge";
    public static final String DIST_ENTRANCE_URL = WAP + "dist/entrance";
    public static final String PRE_SELL_PAY_ALT_URL = WAP + "pay/presell";
    public static final String MEDAL_LIST_URL = WAP + "user/medals";
    public static final String AUTHORITY_URL = WAP + "user/authority";
    public static final String MEMBERSHIP_URL = WAP + "vip/join";
    public static final String ACTIVITY_SHARE_URL = WAP + "activity/share";
    public static final String ACTIVITY_SIGN_URL = WAP + "activity/sign";
    public static final String COUPON_LIST_URL = WAP + "user/coupons";
    public static final String EXCHANGE_URL = WAP + "user/exchange";
    public static final String GRADE_CREDITS_URL = WAP + "user/grade";
    public static final String SHOP_ENTITY_URL = WAP + "shop/entity";
    public static final String TRADING_RECORD_URL = WAP + "pay/records";

    /** Set once a stream screen has been started from this process. */
    public static boolean isStreamLaunched;
    /** The VIP state changed: the mine tab reloads it. */
    public static boolean needRefreshVip;
    /** Height of the home screen's top area, in px, for the floating ad's bounds. */
    public static int STATUS_BAR_HEIGHT;
}
