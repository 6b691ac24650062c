/*
 * Decrypts the data of an encrypted response with the named key and parses the JSON into an
 * ApiResponse; a null from decryption gives a null result.
 */
package com.lornelia.cloud.util;

import com.lornelia.base.util.GsonHelper;
import com.lornelia.cloud.bean.BaseEncryptData;
import com.lornelia.cloud.mode.ApiResponse;
import com.lornelia.dlbaselib.util.SignUtil;

/**
 * 加密通道的回复: 解密 data 后按 ApiResponse 读.
 */
public class CryptoUtil {

    /** 解不开时返回 null. */
    public static ApiResponse decryptResponse(BaseEncryptData data, String keyName) {
        String json = SignUtil.decrypt(data.getData(), keyName);
        // Text that is not valid JSON makes Gson throw, and nothing here catches that.
        return json == null ? null : GsonHelper.getGson().fromJson(json, ApiResponse.class);
    }
}
