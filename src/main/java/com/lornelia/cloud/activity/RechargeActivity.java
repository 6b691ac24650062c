package com.lornelia.cloud.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lornelia.cloud.R;

/**
 * Recharge in the edition that takes no payments in the app (flavor "2"): it says so.
 */
public class RechargeActivity extends Activity {

    public static void start(Context context) {
        // NEW_TASK lets this start from a non-activity context such as the application.
        context.startActivity(new Intent(context, RechargeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
    }
}
