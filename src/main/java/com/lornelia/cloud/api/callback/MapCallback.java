/*
 * Delivers a string-to-string HashMap on success or a failure message.
 */
package com.lornelia.cloud.api.callback;

import java.util.HashMap;

public interface MapCallback {
    void onSuccess(HashMap<String, String> map);

    void onFailure(String message);
}
