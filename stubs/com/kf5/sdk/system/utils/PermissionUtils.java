// Stand-in for the KF5 help-desk SDK's PermissionUtils: the one helper its feedback screen calls.
package com.kf5.sdk.system.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class PermissionUtils {

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
