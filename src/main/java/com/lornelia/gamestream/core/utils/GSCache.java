/*
 * Reads, removes and writes per-user keyboard lists in the key-value settings store as JSON,
 * through the shared Gson instance. Each key is a fixed prefix followed by the user name; here the
 * old-format list can only be read and removed, and the new-format list can only be written.
 */
package com.lornelia.gamestream.core.utils;

import com.google.gson.reflect.TypeToken;
import com.lornelia.base.db.SPController;
import com.lornelia.base.util.GsonHelper;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.bean.KeyboardConfigNew;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.legacy.OldKeyboardConfig;

import java.util.List;

/**
 * Each user's custom keyboards kept on the device, as JSON in the settings store: the old format
 * of earlier versions and the new one.
 */
public class GSCache {
    private static final String KEY_MY_CONFIG_OLD = "key_my_config_list_";
    private static final String KEY_MY_CONFIG_NEW = "key_my_config_list_new_";

    /**
     * Returns null when nothing is stored for the user, because the stored default here is the
     * empty string; otherwise Gson parses the whole JSON array into a list.
     */
    public static List<OldKeyboardConfig> getMyConfigListOld(String userName) {
        String json = SPController.getInstance().getString(KEY_MY_CONFIG_OLD + userName, "");
        if (json.isEmpty()) {
            return null;
        }
        // The anonymous TypeToken subclass keeps the generic element type, which a plain
        // List.class would lose.
        return GsonHelper.getGson().fromJson(json, new TypeToken<List<OldKeyboardConfig>>() {
        }.getType());
    }

    public static void removeMyConfigOld(String userName) {
        SPController.getInstance().removeValue(KEY_MY_CONFIG_OLD + userName);
    }

    /**
     * Overwrites any earlier list stored for this user with the JSON of configs.
     */
    public static void putMyConfigListNew(List<KeyboardConfigNew> configs, String userName) {
        SPController.getInstance().setStringValue(KEY_MY_CONFIG_NEW + userName, GsonHelper.getGson().toJson(configs));
    }
}
