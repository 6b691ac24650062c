// Stand-in for the Alipay SDK's payment task: no Alipay cashier is reached. payV2() records the
// order in PayTask.orders and answers as a cashier left without paying ("6001"); only a test's
// own call to answerWith() may make it answer otherwise.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayTask {
    public static final String UNPAID = "6001";
    /** Every order handed to Alipay, oldest first, for a run or a test to read back. */
    public static final List<String> orders = new ArrayList<>();
    private static String resultStatus = UNPAID;

    public PayTask(Activity activity) {
    }

    /** For tests only: the result status the next payments answer. */
    public static void answerWith(String status) {
        resultStatus = status;
    }

    /**
     * Answers at once; Alipay's payV2 blocks until its cashier closes.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        orders.add(orderInfo);
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        result.put("result", "");
        result.put("memo", UNPAID.equals(resultStatus) ? "用户中途取消" : "");
        return result;
    }
}
