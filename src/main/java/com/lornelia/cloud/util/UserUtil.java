/*
 * Process-wide static state for the current user: roles, VIP grade, push tag, user type,
 * server-selection mode and authority flag. Setters update the field and write the value to
 * AppCacheHelper under a fixed key. Getters reload from that key while the field still holds its
 * default, so values survive a process restart. preSell, loggingOut and idcAvailable are kept only
 * in memory.
 */
package com.lornelia.cloud.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 用户相关的工具类
 *
 */
public class UserUtil {

    /**
     * Filled lazily from the cached meal codes, and the list itself is returned, so callers share
     * and can change it.
     */
    private static List<String> roles = new ArrayList<>();
    private static String userVip = "0"; // 用户vip等级
    private static String pushTag; //主动推送的tag标识

    public static List<String> getRoleList() {
        // The cache is read only while the list is empty; once it is filled, later cache changes
        // are not picked up.
        if (roles == null || roles.size() == 0) {
            //从缓存中取数据
            List<String> strings = AppCacheHelper.getUserMealCode();
            if (strings != null) {
                roles.addAll(strings);
            }
        }
        return roles;
    }

    public static boolean containsRole(String roleName) {
        if (roleName != null) {
            List<String> roles = getRoleList();
            for (String item : roles) {
                // Exact, case-sensitive match; a null roleName and null entries never match.
                if (item != null && item.equals(roleName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void setUserVip(String vip) {
        userVip = vip;
        AppCacheHelper.putString("UserVIP_Key", vip);
    }

    public static String getUserVip() {
        // Only the default "0" triggers a cache read, so once another grade is loaded the cache is
        // ignored until the grade is set back to "0".
        if ("0".equals(userVip)) {
            String cacheVip = AppCacheHelper.getString("UserVIP_Key");
            if (cacheVip != null) {
                userVip = cacheVip;
            }
        }
        return userVip;
    }

    /** A member with a VIP grade above "0". */
    public static boolean isVip() {
        String vip = getUserVip();
        // A null or empty grade also counts as not VIP.
        return !TextUtils.isEmpty(vip) && !"0".equals(vip);
    }

    private static int preSell; // 预售用户类型

    public static void setPreSell(int value) {
        preSell = value;
    }

    /**
     * 设置推送标识
     */
    public static void setPushTag(String tag) {
        pushTag = tag;
        AppCacheHelper.putString("PushTag_Key", tag);
    }

    public static String getPushTag() {
        // While the tag is null or empty, every call reads the cache again.
        if(TextUtils.isEmpty(pushTag)){
            pushTag = AppCacheHelper.getString("PushTag_Key");
        }
        return pushTag;
    }


    /**
     * 游客
     */
    public static final String USER_TYPE_VISITOR = "visitor";

    /**
     * 会员
     */
    public static final String USER_TYPE_MEMBER = "member";

    /**
     * 用户类型，游客 visitor或是会员 member
     */
    private static String userType = USER_TYPE_VISITOR;

    /**
     * 设置用户类型
     */
    public static void setUserType(String value) {
        // Any value other than the two constants is ignored, leaving both the field and the cache
        // unchanged.
        if ( USER_TYPE_VISITOR.equals(value) || USER_TYPE_MEMBER.equals(value)  ) {
            userType = value;
            AppCacheHelper.putString("UserType_Key", value);
        }
    }

    /**
     * 获取用户类型, 先从本地拿，没有再从缓存拿
     */
    public static String getUserType() {
        // Only the visitor value triggers a cache read, and the cached string is taken as it is,
        // without the check that setUserType applies.
        if ( USER_TYPE_VISITOR.equals(userType) ) {
            String cacheUserType = AppCacheHelper.getString("UserType_Key");
            if (cacheUserType != null) {
                userType = cacheUserType;
            }
        }
        return userType;
    }

    /** A member is logged in; visitors are not. The visual group "1" of the ad requests. */
    public static boolean isLoggedIn() {
        return USER_TYPE_MEMBER.equals(getUserType());
    }

    private static boolean loggingOut; // 正在退出登录

    public static void setLoggingOut(boolean value) {
        loggingOut = value;
    }

    /**
     * 是否自动选服，默认为自动选择
     */
    private static boolean autoSelectIdc = true;
    public static boolean isAutoSelectIdc() {
        // While the field is true, each call re-reads the cache. An empty value or "2" keeps it
        // true; anything else, such as "1", sets it false, and it stays false until
        // setAutoSelectIdc(true).
        if ( autoSelectIdc ) {
            String cache = AppCacheHelper.getString("IsAutoSelectIdc_Key");
            autoSelectIdc = TextUtils.isEmpty(cache) || "2".equals(cache);
        }
        return autoSelectIdc;
    }
    // 1 : 手动选服， 2 ："自动选服",
    public static void setAutoSelectIdc(boolean bIsAuto) {
        autoSelectIdc = bIsAuto;
        AppCacheHelper.putString("IsAutoSelectIdc_Key", bIsAuto ? "2":"1");
    }

    /**
     * 是否有权限
     */
    private static boolean haveAuthority = false;

    public static void setHaveAuthority(int value) {
        // Only 1 grants authority, but the raw number is cached as text: 2 is stored as "2" and
        // read back later as false.
        haveAuthority = value ==1 ;
        AppCacheHelper.putString("IsHaveAuthority_Key", value + "");
    }

    public static boolean isHaveAuthority() {
        // While the field is false, each call re-checks the cache, and only "1" turns it true.
        if ( !haveAuthority ) {
            String cache = AppCacheHelper.getString("IsHaveAuthority_Key");
            haveAuthority = "1".equals(cache);
        }
        return haveAuthority;
    }

    /**
     * 是否有可用机房: the server found none of the tested IDCs usable (status 105).
     */
    private static boolean idcAvailable = true;

    public static void setIdcAvailable(boolean available) {
        idcAvailable = available;
    }
}
