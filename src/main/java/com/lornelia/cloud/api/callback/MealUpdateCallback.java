/*
 * Reports state and message, or delivers an updated Connect.Meal through onSuccess.
 */
package com.lornelia.cloud.api.callback;

import com.lornelia.cloud.bean.Connect;

public interface MealUpdateCallback {
    void onResult(boolean state, String msg);

    void onSuccess(Connect.Meal meal);
}
