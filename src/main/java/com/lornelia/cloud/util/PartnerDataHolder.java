/*
 * Keeps one PartnerData object in memory and persists it as Gson JSON under a single SpUtil key,
 * through a lazily created singleton reached only via the two static methods. A read returns the
 * in-memory object when present and otherwise parses the stored JSON. A write replaces the
 * in-memory object and then overwrites the stored JSON.
 */
package com.lornelia.cloud.util;

import android.content.Context;
import android.text.TextUtils;

import com.lornelia.cloud.bean.PartnerData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennevia.util.Logger;

public class PartnerDataHolder {

    private static PartnerDataHolder instance;


    private PartnerDataHolder() {

    }

    private PartnerData partnerData;


    private PartnerData loadPartnerData(Context context) {
        // When nothing is stored, or the stored string is empty, the field stays null and the next
        // call reads storage again.
        if (partnerData == null) {
            Object object = SpUtil.get(context, "SDK_PartnelData", "");
            if (!TextUtils.isEmpty((String) object)) {
                partnerData = new Gson().fromJson((String) object, new TypeToken<PartnerData>() {
                }.getType());
            }
            Logger.debug("dev","getPartnerData == null");
        }
        Logger.debug("dev","getPartnerData != null");
        return partnerData;
    }

    private void savePartnerData(Context context, PartnerData partnerData) {
        this.partnerData = partnerData;
        // Gson writes a null argument as the JSON text null, which later parses back to null.
        SpUtil.put(context,"SDK_PartnelData", new Gson().toJson(partnerData));
    }

    private static PartnerDataHolder getInstance(){
        if (instance == null) {
            instance = new PartnerDataHolder();
        }
        return instance;
    }

    public static PartnerData getPartnerData(Context context) {
        return getInstance().loadPartnerData(context);
    }

    public static void setPartnerData(Context context,PartnerData data) {
        getInstance().savePartnerData(context,data);
    }

}
