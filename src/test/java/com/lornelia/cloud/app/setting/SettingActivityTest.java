/*
 * Drives the settings screen end to end against the backend held by the inherited session.
 * openFromMineTab goes from the home page to the mine tab, taps an entry and returns the started
 * screen, and openSettings fixes that entry to settings so other tests can reuse it. The single
 * test runs in a fixed order because each step relies on the backend state the one before left:
 * sampling fails with no cloud PC, a PC is then put in use, intelligent choice is turned off, a
 * line is chosen by hand, and sampling finally uploads. confirm presses the latest hint dialog and
 * pause waits out the click guard.
 */
package com.lornelia.cloud.app.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;

import com.lornelia.cloud.R;
import com.lornelia.cloud.activity.TestServerListActivity;
import com.lornelia.cloud.app.home.HomePageActivity;
import com.lornelia.cloud.app.home.MemberHome;
import com.lornelia.host.AppSession;
import com.lornelia.host.Member;
import com.lornelia.host.StreamSession;
import com.lornelia.host.SystemPart;
import com.lornelia.host.Views;
import com.lornelia.standin.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/**
 * A stored member's settings screen, opened from the mine tab: turning the intelligent choice off
 * reaches the server, the server list (manual mode) measures each line's delay and switches to the tapped one,
 * and network sampling of the cloud PC in use uploads its result and shows it (with none in use, it says so).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends MemberHome {
    /** The stored member's home, the mine tab, and the settings screen it opens. */
    public static SettingActivity openSettings(AppSession session) throws Exception {
        // The cast holds because the settings entry opens SettingActivity; openFromMineTab returns
        // the started activity of whatever class it is asked for.
        return (SettingActivity) openFromMineTab(session, R.id.minetab_setting, SettingActivity.class);
    }

    /** The stored member's home page, its mine tab, and the screen the tab's entry opens. */
    public static Activity openFromMineTab(AppSession session, int entry, Class<? extends Activity> screen) throws Exception {
        // Every call starts again from the home page, so the session is expected to hold a stored
        // member already.
        HomePageActivity home = (HomePageActivity) session.start(new Intent(RuntimeEnvironment.getApplication(), HomePageActivity.class));
        // Picks the mine tab by its visible label, so currentFragment is that tab's fragment when
        // the entry is looked up on the next line.
        Views.click(home.getWindow().getDecorView(), "我的");
        Member.tap(home.currentFragment.getView().findViewById(entry));
        // Waits for the intent the tap fired and starts that activity in the session, so the
        // returned screen is running and not just requested.
        return session.start(SystemPart.awaitStarted(screen));
    }

    @Test
    public void intelligentChoiceServerSwitchAndSampling() throws Exception {
        Backend backend = session.backend;
        SettingActivity settings = openSettings(session);
        // no cloud PC in use: nothing to sample
        Member.tap(settings.findViewById(R.id.settingAct_samplingNetwork));
        // This check has to come before the backend is given a product in use, because only then
        // does sampling end in the error text.
        Views.awaitText(settings.getWindow().getDecorView(), settings.getString(R.string.setting_checknet_error));
        // From here the member has PRODUCT119 in use, which the final sampling upload must report
        // as productCode.
        backend.settings.use(PHONE, "PRODUCT119", "云电脑", "华东一区");
        CheckBox auto = settings.findViewById(R.id.settingAct_intelligent_selection_checkBox);
        // Intelligent choice starts on, so the next tap turns it off.
        assertTrue(auto.isChecked());

        Member.tap(auto);
        // Turning it off goes through a hint dialog, and the change reaches the backend only once
        // that dialog is confirmed.
        confirm();
        // Polls for up to 5 s until the backend records speed mode 1 and the box shows unchecked,
        // with both holding at the same time.
        assertTrue(StreamSession.await(() -> backend.settings.speedMode(PHONE) == 1 && !auto.isChecked(), 5000));
        assertFalse(auto.isChecked());

        Member.tap(settings.findViewById(R.id.settingAct_district_service));
        final Activity servers = session.start(SystemPart.awaitStarted(TestServerListActivity.class));
        final View list = servers.findViewById(R.id.testServerAct_listView);
        // The rows are there once the backend's line list has loaded, and the test waits for the
        // row it will tap later.
        Views.awaitText(list, "华南一区");
        Member.tap(servers.findViewById(R.id.testServerAct_Retest_NetDelay));
        // Retesting fills in each row's delay, so three texts ending in ms means all three lines
        // were measured; it is given up to 15 s.
        assertTrue(StreamSession.await(() -> Views.texts(list).stream().filter(t -> t.endsWith("ms")).count() == 3, 15000));
        // The retest tap was just made, so tapping a row straight away would be swallowed by the
        // repeated-click guard.
        pause();
        Views.click(list, "华南一区");
        confirm();
        // Choosing that row and confirming sets the member's IDC on the backend to 2.
        assertTrue(StreamSession.await(() -> "2".equals(backend.settings.idc(PHONE)), 5000));

        Member.tap(settings.findViewById(R.id.settingAct_samplingNetwork));
        // Now that a PC is in use, sampling uploads instead of showing the error; 20 s is allowed
        // for the measurement.
        assertTrue(StreamSession.await(() -> !backend.settings.samplings().isEmpty(), 20000));
        Map<String, String> upload = backend.settings.samplings().get(0);
        // The upload carries type 2, the product in use, and a route to the server that is not
        // empty.
        assertEquals("2", upload.get("type"));
        assertEquals("PRODUCT119", upload.get("productCode"));
        assertFalse(upload.get("routeToServer").isEmpty());
        // The result dialog is the last fragment added to the support fragment manager, so it is
        // read from the end of the list.
        DialogFragment result = (DialogFragment) settings.getSupportFragmentManager().getFragments()
                .get(settings.getSupportFragmentManager().getFragments().size() - 1);
        assertTrue(result.getDialog().isShowing());
    }

    /** The confirm button of the HintDialog just shown. */
    static void confirm() {
        // Takes whichever dialog Robolectric created last, so this must be called straight after
        // the action that shows the hint.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_hint_confirm).performClick();
        // Runs the work the click queued, so its effects are visible to the next check.
        StreamSession.idle();
    }

    /** Lets the app's guard against fast repeated clicks pass. */
    private static void pause() throws InterruptedException {
        // The condition is never true, so await just waits its full 600 ms.
        StreamSession.await(() -> false, 600);
    }
}
