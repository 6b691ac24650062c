package com.lornelia.cloud.app.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;

import com.lornelia.cloud.R;
import com.lornelia.cloud.activity.TestServerListActivity;
import com.lornelia.cloud.mode.LoginMode;
import com.lornelia.dlbaselib.util.SignUtil;
import com.lornelia.host.StreamSession;
import com.lornelia.host.Views;
import com.lornelia.standin.Backend;
import com.lornelia.standin.TestBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/**
 * J22: a stored member's settings screen, opened as the mine tab opens it: turning the intelligent choice off
 * reaches the server, the server list (manual mode) measures each line's delay and switches to the tapped one,
 * and network sampling of the cloud PC in use uploads its result and shows it (with none in use, it says so).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    static final String PHONE = "13800000022";
    private Backend backend;

    @After
    public void tearDown() {
        backend.stop();
    }

    /** A member logged in through the app's own password login, then the settings screen as the mine tab opens it. */
    public static SettingActivity openSettings(Backend backend) throws InterruptedException {
        logIn(backend, PHONE);
        Application app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class)).setup().get();
    }

    public static void logIn(Backend backend, String phone) throws InterruptedException {
        backend.accounts().add(phone, "pass1");
        final int[] status = {0};
        LoginMode.login2(RuntimeEnvironment.getApplication(), phone, SignUtil.sign("pass1"), (code, msg) -> status[0] = code);
        assertTrue(StreamSession.await(() -> status[0] == LoginMode.LoginCallback.CODE_SUCCESS, 10000));
    }

    @Test
    public void intelligentChoiceServerSwitchAndSampling() throws Exception {
        backend = TestBackend.start();
        SettingActivity settings = openSettings(backend);
        // no cloud PC in use: nothing to sample
        settings.findViewById(R.id.settingAct_samplingNetwork).performClick();
        Views.awaitText(settings.getWindow().getDecorView(), settings.getString(R.string.setting_checknet_error));
        backend.settings.use(PHONE, "PRODUCT119", "云电脑", "华东一区");
        pause();
        CheckBox auto = settings.findViewById(R.id.settingAct_intelligent_selection_checkBox);
        assertTrue(auto.isChecked());

        auto.performClick();
        confirm();
        assertTrue(StreamSession.await(() -> backend.settings.speedMode(PHONE) == 1, 5000));
        assertFalse(auto.isChecked());

        pause();
        settings.findViewById(R.id.settingAct_district_service).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        final Activity servers = Robolectric.buildActivity(TestServerListActivity.class, next).setup().get();
        final View list = servers.findViewById(R.id.testServerAct_listView);
        Views.awaitText(list, "华南一区");
        pause();
        servers.findViewById(R.id.testServerAct_Retest_NetDelay).performClick();
        assertTrue(StreamSession.await(() -> Views.texts(list).stream().filter(t -> t.endsWith("ms")).count() == 3, 15000));
        pause();
        Views.click(list, "华南一区");
        confirm();
        assertTrue(StreamSession.await(() -> "2".equals(backend.settings.idc(PHONE)), 5000));

        pause();
        settings.findViewById(R.id.settingAct_samplingNetwork).performClick();
        assertTrue(StreamSession.await(() -> !backend.settings.samplings().isEmpty(), 20000));
        Map<String, String> upload = backend.settings.samplings().get(0);
        assertEquals("2", upload.get("type"));
        assertEquals("PRODUCT119", upload.get("productCode"));
        assertFalse(upload.get("routeToServer").isEmpty());
        DialogFragment result = (DialogFragment) settings.getSupportFragmentManager().getFragments()
                .get(settings.getSupportFragmentManager().getFragments().size() - 1);
        assertTrue(result.getDialog().isShowing());
    }

    /** The confirm button of the HintDialog just shown. */
    static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_hint_confirm).performClick();
        StreamSession.idle();
    }

    /** Lets the app's guard against fast repeated clicks pass. */
    static void pause() throws InterruptedException {
        StreamSession.await(() -> false, 600);
    }
}
