/*
 * Static helpers that keep app data in the CacheManager singleton. Typed objects are written and
 * read with a Gson TypeToken that describes their full generic type, and plain strings go through
 * putString and getString. Several keys depend on the user type from UserUtil, so visitor and
 * member data live in separate slots. Some methods load a cached list, change it and write it
 * back: removeCloudpcProducts, the push-message methods and saveUserIp. clearCache wipes the whole
 * cache and then seeds the daily launch counter again.
 */
package com.lornelia.cloud.util;

import android.content.Context;
import android.text.TextUtils;

import com.lornelia.cloud.bean.AdText;
import com.lornelia.cloud.bean.BannerInfo;
import com.lornelia.cloud.bean.Found;
import com.lornelia.cloud.bean.HomeBoxAd;
import com.lornelia.cloud.bean.KindsData;
import com.lornelia.cloud.bean.Products;
import com.lornelia.cloud.bean.PushMessage;
import com.lornelia.cloud.bean.RecommendService;
import com.lornelia.cloud.bean.TestDelayServerData;
import com.lornelia.cloud.bean.UsableIdc;
import com.lornelia.cloud.bean.UserInfo;
import com.lornelia.cloud.mode.ApiResponse;
import com.google.gson.reflect.TypeToken;
import com.fennevia.util.DateFormatter;
import com.fennevia.util.Logger;
import com.fennevia.basic.cache.CacheManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AppCacheHelper {
    /**
     * Keys for CacheManager entries. Some are used directly by the methods below, and the rest are
     * exposed so callers can pass them to the generic helpers such as putString, getString,
     * saveBannerList or removeCacheKey.
     */
    public static final String PUSH_MESSAGE_KEY = "PushMessage_Key";
    public static final String USER_IP_LIST_KEY = "UserIpList_Key";
    public static final String DELAY_THRESHOLD_KEY = "DelayShreshold_Key";
    public static final String USABLE_IDC_KEY = "UsableIdc_Key";
    public static final String USER_IP_CHANGED_FLAG_KEY = "UserIpChangedFlag_Key";
    public static final String IS_AUTO_SELECT_IDC_KEY = "IsAutoSelectIdc_Key";  //是否自动选择IDC
    public static final String HOME_BOX_AD_LIST_KEY = "HomeBoxAdList_Key";  //首页广告
    public static final String IS_HAVE_AUTHORITY_KEY = "IsHaveAuthority_Key";  //是否拥有权限
    public static final String WAIT_ACT_VIDEO_LIST_KEY = "waitAct_videoList_Key";

    public static final String HOME_BANNER_KEY = "key_home_banner";
    public static final String HOME_SUSPEND_KEY = "key_home_suspend";
    public static final String SERVICE_SUSPEND_KEY = "key_service_suspend";
    public static final String HOME_BOX_BANNER_INFO_KEY = "key_home_box_banner_info";
    public static final String HOME_SUSPEND_SHOWED_TIME_KEY = "key_home_suspend_showed_time";
    public static final String SERVICE_SUSPEND_SHOWED_TIME_KEY = "key_service_suspend_showed_time";
    public static final String HOME_BOX_BANNER_SHOWED_TIME_KEY = "key_home_box_banner_showed_time";
    /**
     * Holds the last recorded launch day as text formatted "yyyy/MM/dd" by updateLaunchCount, for
     * example "2020/01/05" style strings.
     */
    public static final String LAST_LAUNCH_APP_TIME_KEY ="key_last_launch_app_time";
    /**
     * Holds a decimal string count of launches for the current day. getLaunchAppCountPerDay turns
     * it back into an int.
     */
    public static final String LAUNCH_APP_COUNT_PER_DAY_KEY ="key_launch_app_count_per_day";
    /**
     * Holds a decimal string. hasClickedChargeToday treats any value above 0 as "clicked", and
     * nothing in this class raises it above the "0" it seeds.
     */
    public static final String CLICKED_CHARGE_PER_DAY_KEY ="key_clicked_charge_per_day";
    public static final String FOUND_BANNER_KEY = "key_found_banner";
    public static final String FOUND_SUSPEND_KEY = "key_found_suspend";
    public static final String FOUND_SUSPEND_SHOWED_TIME_KEY = "key_found_suspend_showed_time";
    public static final String SPLASH_INFO_KEY = "key_splash_info";
    public static final String MINE_BANNER_KEY = "key_mine_banner";
    public static final String SAMPLING_SERVICE_IP_KEY = "key_sampling_service_ip";
    public static final String CONNECT_CID_KEY = "key_connect_cid";

    ///////////////////////////////////////////////////////////////////////////
    // key
    ///////////////////////////////////////////////////////////////////////////
    public static final String AD_TEXT_KEY = "AdText_Key";
    public static final String AD_BANNER_KEY = "AdBanner_Key";
    public static final String VISITOR_OFTEN_USED_KEY = "V_OfenUsed_Key";
    public static final String MEMBER_OFTEN_USED_KEY = "M_OfenUsed_Key";
    public static final String VISITOR_KINDS_KEY = "V_Kinds_Key";
    public static final String MEMBER_KINDS_KEY = "M_Kinds_Key";
    public static final String VISITOR_COMMEND_KEY = "V_Commend_Key";
    public static final String MEMBER_COMMEND_KEY = "M_Commend_Key";
    public static final String CLOUDPC_OFTEN_USED_KEY = "Cloudpc_OfenUsed_Key";
    public static final String CLOUDPC_MEAL_KEY = "Cloudpc_Meal_Key";
    /**
     * The leading colon is there because this key is a suffix. getServiceListKey appends it to a
     * service code, for example "pc" becomes "pc:V_ServiceList_Key".
     */
    public static final String VISITOR_SERVICE_LIST_KEY = ":V_ServiceList_Key";
    public static final String MEMBER_SERVICE_LIST_KEY = ":M_ServiceList_Key";
    /**
     * Suffix appended to a service code by getServiceAdKey, giving one ad entry per service code.
     */
    public static final String SERVICE_AD_KEY = ":ServiceAd_Key";
    public static final String FOUND_KEY = "Found_Key";
    public static final String LAUNCHER_AD_KEY = "LauncherAd_Key";
    public static final String ERROR_KEY = "Error_Key";
    public static final String TEST_DELAY_SERVER_DATA_KEY = "TestDelayServerData_Key";
    /**
     * Suffix appended to a package name by getPluginKey.
     */
    public static final String PLUGIN_KEY = ":Plugin_Key";
    public static final String USER_VIP_KEY = "UserVIP_Key";
    public static final String PUSH_TAG_KEY = "PushTag_Key";
    public static final String USER_TYPE_KEY = "UserType_Key";  // 用户身份
    public static final String USER_MEAL_CODE_KEY = "UserMealCode_Key";  // 用户拥有产品code
    public static final String USER_INFO_KEY = "userInfoKey"; // 存储用户信息
    public static final String PAY_CODE_KEY = "PayCode_Key";

    public static final String AD_URL_KEY = "Ad_Url_Key";
    public static final String AD_IMG_URL_KEY = "Ad_ImgUrl_Key";

    /**
     * Hands the Context to CacheManager.init. Every other method here reaches the cache through
     * CacheManager.getInstance().
     */
    public static void init(Context context) {
        CacheManager.init(context);
    }
    // 缓存广告文字数据
    public static void saveAdText(ApiResponse<List<AdText>> value) {
        // The anonymous TypeToken subclass keeps the full generic type ApiResponse<List<AdText>>.
        // A read must pass the same type to get the nested list back.
        Type type = new TypeToken<ApiResponse<List<AdText>>>() {}.getType();
        CacheManager.getInstance().putObject(AD_TEXT_KEY, value, type);
    }

    // 获取广告文字数据
    public static List<AdText> getAdText() {
        Type type = new TypeToken<ApiResponse<List<AdText>>>() {}.getType();
        // Unchecked cast of whatever the cache deserializes. Returns null when nothing is stored
        // or the stored response has no data, and only the data list is returned, not the response
        // wrapper.
        ApiResponse<List<AdText>> apiResponse = (ApiResponse<List<AdText>>) CacheManager.getInstance().getObject(AD_TEXT_KEY,type);
        if (apiResponse != null && apiResponse.getData() != null) {
            return apiResponse.getData();
        }
        return null;
    }

    // 缓存广告Banner列表
    public static void saveBannerList(List<BannerInfo.BannerInfoDetial> value, String adKey) {
        Type type = new TypeToken<List<BannerInfo.BannerInfoDetial>>() {}.getType();
        CacheManager.getInstance().putObject(adKey, value, type);
    }

    // 缓存SPLASH
    public static void saveSplashInfo(BannerInfo.BannerInfoDetial value) {
        Type type = new TypeToken<BannerInfo.BannerInfoDetial>() {}.getType();
        CacheManager.getInstance().putObject(SPLASH_INFO_KEY, value, type);
    }

    // 获取SPLASH
    public static BannerInfo.BannerInfoDetial getSplashInfo() {
        Type type = new TypeToken<BannerInfo.BannerInfoDetial>() {}.getType();
        return (BannerInfo.BannerInfoDetial) CacheManager.getInstance().getObject(SPLASH_INFO_KEY,type);
    }

    /**
     * 获取缓存的banner
     */
    public static List<BannerInfo.BannerInfoDetial> getBannerList(String cacheKey) {
        // Returns null when nothing is stored under cacheKey.
        Type type = new TypeToken<List<BannerInfo.BannerInfoDetial>>() {}.getType();
        return (List<BannerInfo.BannerInfoDetial>) CacheManager.getInstance().getObject(cacheKey,type);
    }

    public static String getOfenUsedKey() {
        // Only the exact string "visitor" selects the visitor key. Null or any other user type
        // selects the member key.
        return "visitor".equals(UserUtil.getUserType()) ? AppCacheHelper.VISITOR_OFTEN_USED_KEY : AppCacheHelper.MEMBER_OFTEN_USED_KEY;
    }

    // 缓存我常用数据
    public static void saveOfenUsed(List<Products> value) {
        Type type = new TypeToken<List<Products>>() {}.getType();
        // The key is chosen when the call runs. Data saved while the user is a visitor is
        // therefore not found by getOfenUsed after the user type changes.
        CacheManager.getInstance().putObject(getOfenUsedKey(), value, type);
    }

    // 获取我常用数据
    public static List<Products> getOfenUsed() {
        Type type = new TypeToken<List<Products>>() {}.getType();
        return (List<Products>) CacheManager.getInstance().getObject(getOfenUsedKey(),type);
    }

    public static String getKindsKey() {
        return "visitor".equals(UserUtil.getUserType()) ? AppCacheHelper.VISITOR_KINDS_KEY : AppCacheHelper.MEMBER_KINDS_KEY;
    }

    // 缓存产品种类数据
    public static void saveKinds(KindsData value) {
        // Stored under getKindsKey, so visitor and member kinds are kept apart just like the
        // often-used list.
        Type type = new TypeToken<KindsData>() {}.getType();
        CacheManager.getInstance().putObject(getKindsKey(), value, type);
    }

    // 获取产品种类数据
    public static KindsData getKinds() {
        Type type = new TypeToken<KindsData>() {}.getType();
        return (KindsData)CacheManager.getInstance().getObject(getKindsKey(),type);
    }

    public static String getCommendKey() {
        return "visitor".equals(UserUtil.getUserType()) ? AppCacheHelper.VISITOR_COMMEND_KEY : AppCacheHelper.MEMBER_COMMEND_KEY;
    }

    // 缓存产品推荐数据
    public static void saveCommend(ApiResponse<List<RecommendService>> value) {
        // The whole ApiResponse is stored. getCommend later unwraps only its data list.
        Type type = new TypeToken<ApiResponse<List<RecommendService>>>() {}.getType();
        CacheManager.getInstance().putObject(getCommendKey(), value, type);
    }

    // 获取产品推荐数据
    public static List<RecommendService> getCommend() {
        Type type = new TypeToken<ApiResponse<List<RecommendService>>>() {}.getType();
        ApiResponse<List<RecommendService>> apiResponse = (ApiResponse<List<RecommendService>>) CacheManager.getInstance().getObject(getCommendKey(),type);
        if (apiResponse != null && apiResponse.getData() != null) {
            return apiResponse.getData();
        }
        return null;
    }

    // 获取推荐产品
    public static List<Products> getCommendProducts(String name) {
        // Returns the product list of the first RecommendService whose service code equals name.
        // The result is null when name is null, nothing is cached or no entry matches.
        List<Products> productses = null;
        List<RecommendService> commend = getCommend();
        if (name != null && commend != null) {
            for (RecommendService entity : commend) {
                if (name.equals(entity.getService_code())) {
                    return entity.getProList();
                }
            }
        }
        return productses;
    }

    // 缓存我云电脑常用数据
    public static void saveCloudpcOfenUsed(List<Products> value) {
        Type type = new TypeToken<List<Products>>() {}.getType();
        // Unlike saveOfenUsed, this uses one fixed key, so the list is shared by visitors and
        // members.
        CacheManager.getInstance().putObject(CLOUDPC_OFTEN_USED_KEY, value, type);
    }

    // 获取我云电脑常用数据
    public static List<Products> getCloudpcOfenUsed() {
        Type type = new TypeToken<List<Products>>() {}.getType();
        return (List<Products>) CacheManager.getInstance().getObject(CLOUDPC_OFTEN_USED_KEY,type);
    }

    // 删除我的电脑模块数据
    public static void removeCloudpcProducts(String code) {
        // code is either one product code or a comma-separated list. Null or empty input returns
        // without reading or writing the cache.
        if (code == null || "".equals(code)) {
            return;
        }
        String[] array = null;
        // The string is split only when it contains a comma. For example "a,b" becomes ["a","b"],
        // while "a" stays on the single-code path with array left null.
        if (code.contains(",")) {
            array = code.split(",");
        }
        Type type = new TypeToken<List<Products>>() {}.getType();
        List<Products> list = (List<Products>) CacheManager.getInstance().getObject(CLOUDPC_OFTEN_USED_KEY,type);
        // An absent or empty cached list is left untouched and nothing is written back.
        if (list != null && list.size() != 0) {
            if (array == null) {
                // Only the first product with a matching code is removed. The break matters
                // because removing from a list inside a for-each and then continuing the loop
                // would throw ConcurrentModificationException.
                for (Products products : list) {
                    if (products != null && code.equals(products.getProductcode())) {
                        list.remove(products);
                        break;
                    }
                }
            } else {
                // Each code in the array removes at most one matching product. For ["a","b"] with
                // cached products a, b and c, only c remains.
                for (String s : array) {
                    if (s != null) {
                        for (Products products : list) {
                            if (products != null && s.equals(products.getProductcode())) {
                                list.remove(products);
                                break;
                            }
                        }
                    }
                }
            }
            // The list is written back even when no code matched, which stores the same content
            // again.
            saveCloudpcOfenUsed(list);
        }
    }

    /****************************发现*****************************/

    // 缓存发现数据
    public static void saveFound(ApiResponse<List<Found>> value) {
        Type type = new TypeToken<ApiResponse<List<Found>>>() {}.getType();
        CacheManager.getInstance().putObject(AppCacheHelper.FOUND_KEY, value, type);
    }

    // 获取发现数据
    public static List<Found> getFound() {
        // Returns null when nothing is cached or the cached response carries no data.
        Type type = new TypeToken<ApiResponse<List<Found>>>() {}.getType();
        ApiResponse<List<Found>> apiResponse = (ApiResponse<List<Found>>) CacheManager.getInstance().getObject(AppCacheHelper.FOUND_KEY,type);
        if (apiResponse != null && apiResponse.getData() != null) {
            return apiResponse.getData();
        }
        return null;
    }

    /****************************服务列表*****************************/

    public static String getServiceListKey(String code) {
        // The key is the service code followed by a user-type suffix. For example "pc" gives
        // "pc:V_ServiceList_Key" for a visitor and "pc:M_ServiceList_Key" otherwise. A null code
        // becomes the text "null".
        String key = AppCacheHelper.VISITOR_SERVICE_LIST_KEY;
        if (!"visitor".equals(UserUtil.getUserType())) {
            key = AppCacheHelper.MEMBER_SERVICE_LIST_KEY;
        }
        return code + key;
    }

    /**
     * Gives one key per service code, with no visitor/member split.
     */
    public static String getServiceAdKey(String code) {
        return code + AppCacheHelper.SERVICE_AD_KEY;
    }

    public static void saveServiceList(String serviceCode, ApiResponse<List<Products>> response) {
        Type type = new TypeToken<ApiResponse<List<Products>>>() {}.getType();
        // Stored per service code and user type. getServiceList must run under the same user type
        // to find the entry.
        CacheManager.getInstance().putObject(getServiceListKey(serviceCode), response, type);
    }

    public static List<Products> getServiceList(String serviceCode) {
        Type type = new TypeToken<ApiResponse<List<Products>>>() {}.getType();
        // Returns null when no response is stored for this code and user type, or when it has no
        // data.
        ApiResponse<List<Products>> apiResponse = (ApiResponse<List<Products>>) CacheManager.getInstance().getObject(getServiceListKey(serviceCode),type);
        if (apiResponse != null && apiResponse.getData() != null) {
            return apiResponse.getData();
        }
        return null;
    }

    /****************************测试数据*****************************/

    public static void saveTestDelayData(TestDelayServerData value) {
        Type type = new TypeToken<TestDelayServerData>() {}.getType();
        // The object is stored as a whole. getTestDelayData returns null when nothing has been
        // saved.
        CacheManager.getInstance().putObject(TEST_DELAY_SERVER_DATA_KEY, value, type);
    }

    public static TestDelayServerData getTestDelayData() {
        Type type = new TypeToken<TestDelayServerData>() {}.getType();
        return (TestDelayServerData) CacheManager.getInstance().getObject(TEST_DELAY_SERVER_DATA_KEY,type);
    }

    /****************************用户权限*****************************/

    public static void saveUserMealCode(List<String> meal) {
        Type type = new TypeToken<List<String>>() {}.getType();
        // The list is stored as given. getUserMealCode returns null when nothing has been saved.
        CacheManager.getInstance().putObject(AppCacheHelper.USER_MEAL_CODE_KEY, meal, type);
    }

    public static List<String> getUserMealCode() {
        Type type = new TypeToken<List<String>>() {}.getType();
        return (List<String>) CacheManager.getInstance().getObject(AppCacheHelper.USER_MEAL_CODE_KEY,type);
    }

    /****************************用户信息*****************************/

    public static void saveUserInfo(UserInfo value) {
        // The user info is stored under one fixed key, so a new save replaces the earlier one.
        Type type = new TypeToken<UserInfo>() {}.getType();
        CacheManager.getInstance().putObject(AppCacheHelper.USER_INFO_KEY, value, type);
    }

    public static UserInfo getUserInfo() {
        Type type = new TypeToken<UserInfo>() {}.getType();
        return (UserInfo) CacheManager.getInstance().getObject(AppCacheHelper.USER_INFO_KEY,type);
    }

    /**************************插件**********************************/

    // 插件信息的缓存key
    public static String getPluginKey(String packageName) {
        // Only builds the key and does not touch the cache. For example "com.x" becomes
        // "com.x:Plugin_Key".
        return packageName + PLUGIN_KEY;
    }

    /******************************推送**********************************************/

    public static List<PushMessage> getPushMessages() {
        // Returns null when no push message has ever been stored.
        Type type = new TypeToken<List<PushMessage>>() {}.getType();
        return (List<PushMessage>) CacheManager.getInstance().getObject(PUSH_MESSAGE_KEY,type);
    }

    public static void addPushMessage(PushMessage message) {
        // A missing list is replaced by a new one, so the first message creates the entry.
        List<PushMessage> pushMessages = getPushMessages();
        if (pushMessages == null) {
            pushMessages = new ArrayList<>();
        }
        // The new message is inserted at index 0, so the list stays ordered from newest to oldest.
        pushMessages.add(0, message);
        Type type = new TypeToken<List<PushMessage>>() {}.getType();
        CacheManager.getInstance().putObject(PUSH_MESSAGE_KEY, pushMessages, type);
    }

    /**
     * Sets the open state to "yes" on every message with this id, not only the first one. The list
     * is written back only if it already existed.
     */
    public static void markPushMessageOpened(int mId) {
        List<PushMessage> pushMessages = getPushMessages();
        if (pushMessages != null) {
            for (PushMessage p : pushMessages) {
                if (p.getmId() == mId) {
                    p.setStrOpenState("yes");
                }
            }
            Type type = new TypeToken<List<PushMessage>>() {}.getType();
            CacheManager.getInstance().putObject(PUSH_MESSAGE_KEY, pushMessages, type);
        }
    }

    /**
     * Removes the first message that carries the given id. A bad id throws and is swallowed,
     * leaving the cache unchanged.
     */
    public static void removePushMessage(String id, int index) {
        List<PushMessage> pushMessages = getPushMessages();
        if (pushMessages != null) {
            try {
                for (PushMessage p : pushMessages) {
                    // The id is trimmed and parsed on each pass, so " 12 " matches id 12. A null
                    // id or a non-numeric id throws, and the exception is caught below.
                    if (p.getmId() == Integer.parseInt(id.trim())) {
                        // The break right after remove stops the loop before the iterator can
                        // throw ConcurrentModificationException.
                        pushMessages.remove(p);
                        break;
                    }
                }
                Type type = new TypeToken<List<PushMessage>>() {}.getType();
                // The write sits inside the try, so a failed parse skips it and leaves the stored
                // list unchanged.
                CacheManager.getInstance().putObject(PUSH_MESSAGE_KEY, pushMessages, type);
            } catch (Exception ignored) {
            }
        }
    }

    /******************************当前用户最近使用IP**********************************************/

    public static void saveUserIp(String value) {
        Type type = new TypeToken<List<String>>() {}.getType();
        List<String> list = (List<String>) CacheManager.getInstance().getObject(AppCacheHelper.USER_IP_LIST_KEY,type);
        if (list == null) {
            list = new ArrayList<>(1);
        }
        int size = list.size();
        if (size >= 1) {
            list.remove(0);
        }
        list.add(0, value);
        CacheManager.getInstance().putObject(AppCacheHelper.USER_IP_LIST_KEY, list, type);
    }

    public static List<String> getUserIpList() {
        Type type = new TypeToken<List<String>>() {}.getType();
        // Returns null when no IP has been saved.
        return (List<String>) CacheManager.getInstance().getObject(AppCacheHelper.USER_IP_LIST_KEY,type);
    }

    /******************************延时阀值**********************************************/

    public static void saveDelayThreshold(TestDelayServerData.Extra extra) {
        Type type = new TypeToken<TestDelayServerData.Extra>() {}.getType();
        // Stored under its own key, separate from the full TestDelayServerData entry.
        CacheManager.getInstance().putObject(AppCacheHelper.DELAY_THRESHOLD_KEY, extra, type);
    }

    public static TestDelayServerData.Extra getDelayThreshold() {
        Type type = new TypeToken<TestDelayServerData.Extra>() {}.getType();
        // Returns null when no threshold has been saved.
        return (TestDelayServerData.Extra) CacheManager.getInstance().getObject(AppCacheHelper.DELAY_THRESHOLD_KEY,type);
    }

    /******************************获取可用IDC**********************************************/

    public static void saveUsableIdc(List<UsableIdc> usableIdcs) {
        Type type = new TypeToken<List<UsableIdc>>() {}.getType();
        // The list is stored as given. getUsableIdc returns null when nothing has been saved.
        CacheManager.getInstance().putObject(AppCacheHelper.USABLE_IDC_KEY, usableIdcs, type);
    }

    public static List<UsableIdc> getUsableIdc() {
        Type type = new TypeToken<List<UsableIdc>>() {}.getType();
        return (List<UsableIdc>) CacheManager.getInstance().getObject(AppCacheHelper.USABLE_IDC_KEY,type);
    }

    /******************************首页广告**********************************************/

    public static void saveHomeBoxAd(ApiResponse<List<HomeBoxAd>> apiResponse) {
        Type type = new TypeToken<ApiResponse<List<HomeBoxAd>>>() {}.getType();
        // The whole ApiResponse is stored. getHomeBoxAd hands it back with its wrapper, unlike the
        // getters that unwrap data.
        CacheManager.getInstance().putObject(AppCacheHelper.HOME_BOX_AD_LIST_KEY, apiResponse, type);
    }

    public static ApiResponse<List<HomeBoxAd>> getHomeBoxAd() {
        Type type = new TypeToken<ApiResponse<List<HomeBoxAd>>>() {}.getType();
        // Returns the full response, or null when nothing is cached, so callers must check the
        // response and its data themselves.
        return (ApiResponse<List<HomeBoxAd>>) CacheManager.getInstance().getObject(AppCacheHelper.HOME_BOX_AD_LIST_KEY,type);
    }

    /******************************waitAct视频列表**********************************************/

    public static void saveWaitActVideoList(ApiResponse<List<Found>> data) {
        Type type = new TypeToken<ApiResponse<List<Found>>>() {}.getType();
        // Uses the same ApiResponse<List<Found>> type as saveFound but a separate key, so the two
        // lists never overwrite each other.
        CacheManager.getInstance().putObject(AppCacheHelper.WAIT_ACT_VIDEO_LIST_KEY, data, type);
    }

    public static List<Found> getWaitActVideoList() {
        // The result stays null when nothing is cached. Otherwise it is the stored data, which may
        // itself be null.
        List<Found> datas = null;
        Type type = new TypeToken<ApiResponse<List<Found>>>() {}.getType();
        ApiResponse<List<Found>> apiResponse = (ApiResponse<List<Found>>) CacheManager.getInstance().getObject(AppCacheHelper.WAIT_ACT_VIDEO_LIST_KEY,type);
        if (apiResponse != null) {
            datas = apiResponse.getData();
        }
        return datas;
    }

    /******************************通用**********************************************/

    public static void putString(String key, String value) {
        // Plain string storage that bypasses TypeToken serialization. getLastModifyTime and
        // updateLaunchCount build on it.
        CacheManager.getInstance().putString(key, value);
    }

    public static String getString(String key) {
        return CacheManager.getInstance().getString(key);
    }

    public static void removeCacheKey(String key) {
        // Removes one entry by its exact key. For computed keys, pass the key from the matching
        // getter, for example getServiceListKey(code).
        CacheManager.getInstance().remove(key);
    }

    /******************************错误捕捉**********************************************/

    public static void saveError(String info) {
        // Only the latest error string is kept, because each call replaces the previous value.
        CacheManager.getInstance().putString(ERROR_KEY, info);
    }

    public static String getError() {
        // Returns what CacheManager.getString gives for ERROR_KEY. clearError removes the entry.
        return CacheManager.getInstance().getString(ERROR_KEY);
    }

    public static void clearError() {
        CacheManager.getInstance().remove(ERROR_KEY);
    }

    /******************************缓存修改时间**********************************************/

    public static String getLastModifyTime(String key) {
        // Defaults to "0" whenever no usable time is found.
        String lastModifyTime = "0";
        // The entry under key is expected to be a JSON object string with a "last_modify_time"
        // field. For example {"last_modify_time":"123"} returns "123".
        String cacheTime = CacheManager.getInstance().getString(key);
        if (cacheTime != null && !"".equals(cacheTime)) {
            try {
                JSONObject object = new JSONObject(cacheTime);
                // If the field is missing or the text is not JSON, the exception is swallowed and
                // "0" is returned.
                Logger.log("ming", "cacheTime:"+object.getString("last_modify_time"));
                lastModifyTime = object.getString("last_modify_time");
            } catch (Exception ignored) {
            }
        }
        return lastModifyTime;
    }

    public static void saveLastModifyTime(String key, String lastModifyTime) {
        // An empty or null time is ignored and the stored entry is left as it is.
        if (lastModifyTime == null || "".equals(lastModifyTime)) {
            return;
        }

        String cacheTime = CacheManager.getInstance().getString(key);
        // Only updates an existing entry and never creates one. With nothing stored under key, the
        // time is simply dropped.
        if (cacheTime == null || "".equals(cacheTime)) {
            return;
        }
        // The field is written into the cached JSON and the whole object is saved back. Text that
        // is not JSON is left unchanged.
        try {
            JSONObject object = new JSONObject(cacheTime);
            object.put("last_modify_time", lastModifyTime);
            CacheManager.getInstance().putString(key, object.toString());
        } catch (Exception ignored) {
        }
    }

    /****************************清除数据*****************************/

    public static void clearCache() {
        // clear() also wipes the launch keys. updateLaunchCount therefore finds them empty and
        // stores today's date with a count of "1".
        CacheManager.getInstance().clear();
        updateLaunchCount();
    }

    private static void updateLaunchCount(){
        // Today's date is formatted as "yyyy/MM/dd". That text is what gets stored and later
        // compared with diffDays.
        DateFormatter fmt = new DateFormatter("yyyy/MM/dd", System.currentTimeMillis());

        String lastRecordYearAndDay = AppCacheHelper.getString(LAST_LAUNCH_APP_TIME_KEY);
        String dayLaunchCountStr = AppCacheHelper.getString(LAUNCH_APP_COUNT_PER_DAY_KEY);

        // The count is raised first. For example "3" becomes "4", an empty value becomes "1", and
        // a non-digit value is left as it is.
        if (TextUtils.isEmpty(dayLaunchCountStr)) {
            AppCacheHelper.putString(LAUNCH_APP_COUNT_PER_DAY_KEY, "1");
        } else if (TextUtils.isDigitsOnly(dayLaunchCountStr)) {
            AppCacheHelper.putString(LAUNCH_APP_COUNT_PER_DAY_KEY, (Integer.parseInt(dayLaunchCountStr) + 1) + "");
        }

        // When the stored day differs from today by a positive number of days, the date is moved
        // to today and the count is reset to "1". This replaces the increment done just above.
        if (!TextUtils.isEmpty(lastRecordYearAndDay)) {
            long diff = fmt.diffDays(lastRecordYearAndDay);
            if (diff > 0) {
                AppCacheHelper.putString(LAST_LAUNCH_APP_TIME_KEY, fmt.toString());
                AppCacheHelper.putString(LAUNCH_APP_COUNT_PER_DAY_KEY, "1");
            }
        } else {
            // No stored date counts as a first launch: the date is set to today and the count to
            // "1".
            AppCacheHelper.putString(LAST_LAUNCH_APP_TIME_KEY, fmt.toString());
            AppCacheHelper.putString(LAUNCH_APP_COUNT_PER_DAY_KEY, "1");
        }
    }

    public static int getLaunchAppCountPerDay(){
        String dayLaunchCountStr = AppCacheHelper.getString(LAUNCH_APP_COUNT_PER_DAY_KEY);
        // Returns 0 when the count is missing or contains any non-digit character.
        if(!TextUtils.isEmpty(dayLaunchCountStr)&&TextUtils.isDigitsOnly(dayLaunchCountStr)){
            return Integer.parseInt(dayLaunchCountStr);
        }
        return 0;
    }

    public static boolean hasClickedChargeToday(){
        String clickChargeCountStr = AppCacheHelper.getString(CLICKED_CHARGE_PER_DAY_KEY);
        // The first call stores "0" and returns false. After that, for example, "2" returns true
        // and "0" returns false.
        if(TextUtils.isEmpty(clickChargeCountStr)){
            AppCacheHelper.putString(CLICKED_CHARGE_PER_DAY_KEY,"0");
        }else if(TextUtils.isDigitsOnly(clickChargeCountStr)){
            // Only a pure digit string is parsed. Any other stored text falls through to false.
            return Integer.parseInt(clickChargeCountStr)>0;
        }
        return false;
    }
}
