/*
 * Tests HomePageActivity for a member stored by MemberHome, whose session backend sets the
 * released version, the popup ad and the novice guide. Versions are set relative to the installed
 * one. One above gives an optional update with a cancel button. Integer.MAX_VALUE with the forced
 * flag gives an update that can't be put off. The last test checks that ImmersionBar's static map
 * lets an activity be collected once nothing else holds it.
 */
package com.lornelia.cloud.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lornelia.cloud.R;
import com.lornelia.cloud.activity.WebViewActivity;
import com.lornelia.cloud.app.serviceinfo.ServiceInfoActivity;
import com.lornelia.cloud.util.PackageUtils;
import com.lornelia.cloud.util.SpUtil;
import com.lornelia.cloud.wiget.dialog.UpdateAppDialog;
import com.lornelia.dlbaselib.immersionbar.ImmersionBar;
import com.lornelia.host.StreamSession;
import com.lornelia.host.SystemPart;
import com.lornelia.host.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;

/** A stored member's home page: its tabs, the update check and its dialog, the popup ad, the novice guide. */
@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest extends MemberHome {
    @Test
    public void memberHomeShowsTabsUpdateDialogAndPopupAd() throws Exception {
        int version = PackageUtils.getVersionCode(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getPackageName());
        // One above the installed version and not forced, so the offer shows a cancel button.
        session.backend.home().release(version + 1, false);
        final HomePageActivity home = home();
        View screen = home.getWindow().getDecorView();
        assertTrue(Views.texts(screen).containsAll(java.util.Arrays.asList("首页", "发现", "我的")));

        UpdateAppDialog update = StreamSession.awaitDialog(UpdateAppDialog.class, d -> true);
        assertNotNull(update);
        assertTrue(((TextView) update.findViewById(R.id.dialog_hint_content)).getText().toString().contains("新版本"));
        assertEquals(View.VISIBLE, update.findViewById(R.id.dialog_hint_cancel).getVisibility());
        update.findViewById(R.id.dialog_hint_cancel).performClick();

        // The popup ad's pager appears some time after the update dialog closes; the assert below
        // fails if 10 s pass first.
        StreamSession.await(() -> home.findViewById(R.id.viewPager) != null, 10000);
        ViewPager ad = home.findViewById(R.id.viewPager);
        assertNotNull("the popup ad is shown", ad);
        ad.getChildAt(0).performClick();
        Intent page = SystemPart.awaitStarted(WebViewActivity.class);
        // The ad opens as a WebViewActivity whose extras carry the ad URL.
        assertTrue(String.valueOf(page.getExtras()).contains("http://wap.example/ad/index.html"));
    }

    /** A novice's first entry shows the guide while the server has it on; "next" opens the guided product. A forced update can't be put off. */
    @Test
    public void noviceGuideAndForcedUpdate() throws Exception {
        // Marks this as a novice's first home entry, the state in which the guide shows.
        SpUtil.put(RuntimeEnvironment.getApplication(), "FirstEnterHomeKey", true);
        SpUtil.put(RuntimeEnvironment.getApplication(), "KEY_FIRST_ENTER_START", "FIRST_ENTER_STATE_NOVICE");
        // Integer.MAX_VALUE is newer than any installed version, and true makes the update forced.
        session.backend.home().release(Integer.MAX_VALUE, true);
        HomePageActivity home = home();
        UpdateAppDialog update = StreamSession.awaitDialog(UpdateAppDialog.class, d -> true);
        assertEquals(View.GONE, update.findViewById(R.id.dialog_hint_cancel).getVisibility());
        // A forced update's dialog stays showing after dismiss().
        update.dismiss();
        assertTrue(update.isShowing());

        // A condition that is never true makes await simply wait its full second.
        StreamSession.await(() -> false, 1000);
        assertEquals(View.VISIBLE, home.findViewById(R.id.homeact_guide).getVisibility());
        home.findViewById(R.id.homeact_guide_next).performClick();
        SystemPart.awaitStarted(ServiceInfoActivity.class);
        assertEquals("PRODUCT68", ServiceInfoActivity.serviceId);
        assertEquals(View.GONE, home.findViewById(R.id.homeact_guide).getVisibility());

        session.closeScreens();
        // Set again for the second home page; this time the server's guide switch is off, so the
        // guide must stay hidden.
        SpUtil.put(RuntimeEnvironment.getApplication(), "FirstEnterHomeKey", true);
        session.backend.home().setNoviceGuide(false);
        final HomePageActivity again = home();
        assertTrue(StreamSession.await(() -> again.findViewById(R.id.homeact_guide).getVisibility() == View.GONE, 5000));
    }

    /** The status bar settings keep no page that finished without destroy(). */
    @Test
    public void statusBarSettingsDoNotKeepTheirPage() throws Exception {
        // A bare activity that is never started is enough to make an entry in the bar map.
        Activity page = new Activity();
        WeakReference<Activity> ref = new WeakReference<>(page);
        ImmersionBar.with(page).statusBarDarkFont(true);
        // Drops the test's strong reference; the map and its bar hold the activity only weakly.
        page = null;
        assertTrue(StreamSession.await(() -> {
            // Collection is requested repeatedly until the weak reference clears or 5 s pass.
            System.gc();
            return ref.get() == null;
        }, 5000));
    }
}
