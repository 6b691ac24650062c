/*
 * Reports state and message, or delivers a Connect.Meal through onSuccess.
 */
package com.lornelia.cloud.api.callback;

import com.lornelia.cloud.bean.Connect;

public interface MealSelectCallback {
    void onResult(boolean state, String msg);

    void onSuccess(Connect.Meal meal);
}
