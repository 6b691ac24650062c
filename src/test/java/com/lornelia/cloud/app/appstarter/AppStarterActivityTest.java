/*
 * Builds the launcher activity several times within one test and relies on what earlier builds
 * stored. On a first start it shows the guide; on later starts it shows the splash with the ad
 * image saved from the banner. The firstStart helper runs the guide and removes the intent it
 * started from the queue, so that AppSession.nextStarted later returns only what the splash
 * starts. The user type is reset before and after each test, so a member type set in one test
 * never changes which path another test takes.
 */
package com.lornelia.cloud.app.appstarter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lornelia.base.db.SPController;
import com.lornelia.cloud.R;
import com.lornelia.cloud.app.home.HomePageActivity;
import com.lornelia.cloud.app.quicklogin.QuickLoginActivity;
import com.lornelia.cloud.util.AppCacheHelper;
import com.lornelia.cloud.util.UserUtil;
import com.lornelia.host.AppSession;
import com.lornelia.host.StreamSession;
import com.lornelia.standin.Backend;
import com.lornelia.standin.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The launcher's first start shows the guide pages, a later start the splash with the ad saved from the
 * backend stand-in's banner; the start leads to login (visitor) or home (stored member).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStarterActivityTest {
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = TestBackend.start();
        UserUtil.setUserType("visitor");
    }

    @After
    public void stopBackend() {
        backend.stop();
        UserUtil.setUserType("visitor");
    }

    @Test
    public void firstStartGuideEnterLeadsToQuickLogin() {
        // With nothing stored yet, setup shows the guide pages and not the splash.
        Activity guide = Robolectric.buildActivity(AppStarterActivity.class).setup().get();
        guide.findViewById(R.id.first_enter_image).performClick();
        assertEquals(QuickLoginActivity.class.getName(), AppSession.nextStarted().getComponent().getClassName());
        // The guide finishes itself once it has started login, so pressing back cannot return to
        // it.
        assertTrue(guide.isFinishing());
    }

    @Test
    public void storedMemberLeadsToHome() {
        firstStart();
        // as a member's login stores it for later starts
        AppCacheHelper.putString("UserType_Key", "member");
        Activity splash = Robolectric.buildActivity(AppStarterActivity.class).setup().get();
        // Tapping the skip text leaves the splash at once instead of waiting for the countdown.
        splash.findViewById(R.id.tv_starter).performClick();
        Intent home = AppSession.nextStarted();
        assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
        // This extra tells home that it was opened from the splash. It defaults to false if it is
        // missing.
        assertTrue(home.getBooleanExtra("com.lornelia.cloud.activity.KEY_FROM_SPLASH_PAGE", false));
    }

    @Test
    public void splashShowsTheAdSavedFromTheBanner() throws Exception {
        firstStart();
        // The ad path is saved in the background after the first start, so the test waits up to 10
        // s for it to be non-empty before building a splash that can show it.
        StreamSession.await(() -> !SPController.getInstance().getString("KEY_STARTER_IMAGE_PATH", "").isEmpty(), 10000);

        Activity splash = Robolectric.buildActivity(AppStarterActivity.class).setup().get();
        final SimpleDraweeView ad = splash.findViewById(R.id.sdv_starter);
        TextView skip = splash.findViewById(R.id.tv_starter);
        // The countdown text starts at 3.
        assertEquals("跳过 3", skip.getText().toString());
        StreamSession.await(() -> ad.getHierarchy().hasImage(), 5000);
        // The class's NATIVE graphics mode makes draw produce real pixels in this bitmap.
        Bitmap shown = Bitmap.createBitmap(ad.getWidth(), ad.getHeight(), Bitmap.Config.ARGB_8888);
        ad.draw(new Canvas(shown));
        // The condition is always false, so this is simply a 500 ms pause before drawing again.
        // The second draw then shows the image as it is after the pause.
        StreamSession.await(() -> false, 500);
        ad.draw(new Canvas(shown));
        // Only the centre pixel is sampled, so scaling or rounding at the edges cannot change the
        // result.
        assertEquals(0xFFE07020, shown.getPixel(ad.getWidth() / 2, ad.getHeight() / 2));
        skip.performClick();
    }

    /** The guide's first start, left as a returning user. */
    private void firstStart() {
        Activity guide = Robolectric.buildActivity(AppStarterActivity.class).setup().get();
        // The returning-user choice still records that the first start has happened, so the next
        // build shows the splash.
        guide.findViewById(R.id.tv_first_enter_veteran).performClick();
        // This removes the started intent from the queue, so the caller's nextStarted sees only
        // the splash's intent.
        AppSession.nextStarted();
    }
}
