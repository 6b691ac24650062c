// Stand-in for the KF5 help-desk SDK's help center screen: the help articles live on the KF5
// server, which can't be reached here, so the screen only offers the SDK's two ways on: the chat
// screen and the feedback (ticket) screen.
package com.kf5.sdk.helpcenter.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kf5.sdk.R;
import com.kf5.sdk.im.ui.KF5ChatActivity;
import com.kf5.sdk.ticket.ui.FeedBackActivity;

public class HelpCenterTypeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.sdk_kf5_help_center);
        LinearLayout page = page(this, R.string.sdk_kf5_help_center_text);
        Button chat = new Button(this);
        chat.setText(R.string.sdk_kf5_chat);
        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HelpCenterTypeActivity.this, KF5ChatActivity.class));
            }
        });
        page.addView(chat, 1);
        setContentView(page);
    }

    /** A page with a text and a button to the SDK's feedback screen. */
    public static LinearLayout page(final Activity activity, int textRes) {
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        page.setPadding(padding, padding, padding, padding);
        TextView text = new TextView(activity);
        text.setText(textRes);
        page.addView(text);
        Button feedback = new Button(activity);
        feedback.setText(R.string.sdk_kf5_feedback);
        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, FeedBackActivity.class));
            }
        });
        page.addView(feedback);
        return page;
    }
}
