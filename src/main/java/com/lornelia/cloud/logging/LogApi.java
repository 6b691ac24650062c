/*
 * Decides whether a login or first-install log should be sent and hands it to LogSender, storing
 * each returned Retrofit Call keyed by the callback's toString. getInstance returns one lazily
 * created instance through the holder class, while the call table is a static map shared by all
 * callers. logLogin gathers the user type, the partner data from PartnerDataHolder and the stored
 * phone number before sending; logFirstInstall takes its partner data from the caller.
 */
package com.lornelia.cloud.logging;

import android.text.TextUtils;

import com.lornelia.base.components.AppInfo;
import com.lornelia.cloud.bean.PartnerData;
import com.lornelia.cloud.logging.callback.LogCallback;
import com.lornelia.cloud.util.PartnerDataHolder;
import com.lornelia.cloud.util.SpUtil;
import com.lornelia.cloud.util.UserUtil;
import com.lornelia.gamestream.core.utils.GSLog;

import java.util.HashMap;

import retrofit2.Call;

public class LogApi {
    private static final String TAG = "DLLogApi";
    // call记录表
    private static HashMap<String, Call> calls = new HashMap<>();


    private LogApi() {

    }

    public static LogApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * runs once, so every caller gets the same LogApi.
     */
    private static final class SingletonHolder {
        private static final LogApi INSTANCE = new LogApi();
    }

    private void addCall(String tag, Call call) {
        calls.put(tag, call);
    }

    /**
     * Cancels and removes the entry for the tag; LogSender's onFailure skips the callback for a
     * cancelled call, so cancelling reports nothing.
     */
    private void cancelCall(String tag) {
        if (calls.get(tag) != null) {
            calls.get(tag).cancel();
            calls.remove(tag);
        }
    }

    /**
     * 会员登陆日志及游客登陆日志
     *
     * @param type
     */
    public void logLogin(String type, LogCallback callback) {
        GSLog.info(TAG + " --logLogin--> ");

        // A guest-type log for a user whose type is "visitor" returns before the partner data or
        // phone number is read.
        if (LogSender.TYPE_GUEST.equals(type) && "visitor".equals(UserUtil.getUserType())) {// 游客
            GSLog.info(TAG + " --logLogin--> Visitor");
            return;
        }

        PartnerData partnerData = PartnerDataHolder.getPartnerData(AppInfo.getContext());
        if (partnerData == null) {
            GSLog.info(TAG + " --logLogin--> partnerData = null");
            return;
        }

        String userName = (String) SpUtil.get(AppInfo.getContext(), "UserPhoneNum", "");
        // Only guest logs need a phone number; a member log ("1") goes on and sends an empty uname
        // when none is stored.
        if (LogSender.TYPE_GUEST.equals(type) && TextUtils.isEmpty(userName)) {
            GSLog.info(TAG + " --logLogin--> isEmpty userName");
            return;
        }

        Call call = new LogSender().sendLogin(type, userName, partnerData, callback);
        if (callback != null) {
            // Without a callback the call is not kept, so it cannot be cancelled later through the
            // table.
            addCall(callback.toString(), call);
        }
    }

    /**
     * 首次安装统计
     */
    public void logFirstInstall(PartnerData partnerData, LogCallback callback) {
        if (partnerData == null) {
            GSLog.info("DLLogApi logFirstInstall partnerData = null.");
            return;
        }
        Call call = new LogSender().sendFirstInstall(partnerData, callback);
        if (call != null && callback != null) {
            addCall(callback.toString(), call);
        }
    }
}
