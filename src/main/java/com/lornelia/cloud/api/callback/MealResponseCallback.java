/*
 * Same shape as MealCallback: state with a message, or an ApiResponse holding a Connect.Meal.
 */
package com.lornelia.cloud.api.callback;

import com.lornelia.cloud.bean.Connect;
import com.lornelia.cloud.mode.ApiResponse;

public interface MealResponseCallback {

    void onResult(boolean state, String msg);

    void onResponse(ApiResponse<Connect.Meal> response);
}
