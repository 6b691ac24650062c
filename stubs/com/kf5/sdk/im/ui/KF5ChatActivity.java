// Stand-in for the KF5 help-desk SDK's chat screen: no agent can be reached here, so the screen
// says so and offers the SDK's feedback (ticket) screen instead.
package com.kf5.sdk.im.ui;

import android.app.Activity;
import android.os.Bundle;

import com.kf5.sdk.R;
import com.kf5.sdk.helpcenter.ui.HelpCenterTypeActivity;

public class KF5ChatActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.sdk_kf5_chat);
        setContentView(HelpCenterTypeActivity.page(this, R.string.sdk_kf5_chat_text));
    }
}
