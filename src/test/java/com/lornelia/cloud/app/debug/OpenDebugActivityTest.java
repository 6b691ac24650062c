/*
 * Long-pressing the version in "about us" starts the debug activation screen, which is then built
 * from that started intent. An empty code keeps the screen open with a prompt. A code issued by
 * the backend closes the screen, shows a success toast, and turns on the key_log_debug preference.
 */
package com.lornelia.cloud.app.debug;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.lornelia.cloud.R;
import com.lornelia.cloud.app.about.AboutUsActivity;
import com.lornelia.host.StreamSession;
import com.lornelia.host.Views;
import com.lornelia.standin.Backend;
import com.lornelia.standin.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A long press on the version in "about us" opens the debug activation; an empty code asks for one, a code
 * the backend issued turns the debug log on and closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenDebugActivityTest {

    @Test
    public void activationCodeTurnsTheDebugLogOn() throws Exception {
        Backend backend = TestBackend.start();
        Activity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        about.findViewById(R.id.about_us_version).performLongClick();
        // Robolectric only records the long press's intent, so that intent is used to build the
        // debug activity.
        Activity debug = Robolectric.buildActivity(OpenDebugActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();

        debug.findViewById(R.id.btn_open_debug).performClick();
        // With the code field empty, the prompt appears on the screen itself and the activity
        // stays open.
        assertTrue(Views.texts(debug.getWindow().getDecorView()).contains("请输入激活码"));
        assertFalse(debug.isFinishing());

        ((EditText) debug.findViewById(R.id.et_activation_code)).setText(backend.debug.issue());
        debug.findViewById(R.id.btn_open_debug).performClick();
        // The wait lasts up to 10 s while the backend checks the code. Only after it returns are
        // the toast and the preference read.
        StreamSession.await(debug::isFinishing, 10000);
        assertTrue(Views.texts(ShadowToast.getLatestToast().getView()).contains("激活成功"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(debug).getBoolean("key_log_debug", false));
        backend.stop();
    }
}
