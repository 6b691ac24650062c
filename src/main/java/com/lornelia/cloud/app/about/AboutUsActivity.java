/*
 * Builds a screen that keeps no state of its own. The version label is formatted from AppInfo's
 * version name and hands a long press to OpenDebugActivity, and the update button starts a check
 * through AppUpdater.
 */
package com.lornelia.cloud.app.about;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lornelia.base.components.AppInfo;
import com.lornelia.cloud.R;
import com.lornelia.cloud.app.debug.OpenDebugActivity;
import com.lornelia.cloud.util.AppUpdater;

/**
 * 关于我们: the app's name and version, and a check for a newer version; a long press on the version opens
 * the debug activation screen.
 */
public class AboutUsActivity extends Activity {

    public static void start(Context context) {
        // No new-task flag is added, so callers pass an Activity context.
        context.startActivity(new Intent(context, AboutUsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        TextView version = findViewById(R.id.about_us_version);
        version.setText(getString(R.string.about_us_version, AppInfo.getVersionName()));
        version.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                OpenDebugActivity.start(AboutUsActivity.this);
                // Returning true consumes the long press, so no click is delivered after it.
                return true;
            }
        });
        findViewById(R.id.about_us_check_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AppUpdater(AboutUsActivity.this).checkUpdate(true);
            }
        });
    }
}
