package com.lornelia.cloud.app.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.lornelia.base.service.DownloadService;
import com.lornelia.cloud.R;
import com.lornelia.cloud.wiget.dialog.UpdateAppDialog;
import com.lornelia.host.StreamSession;
import com.lornelia.host.SystemPart;
import com.lornelia.standin.Backend;
import com.lornelia.standin.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The update check offers the new version; update downloads its apk with DownloadService and offers the install. */
@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {
    private Backend backend;
    /**
     * Made bindable before the screen binds to it; the tests start its command themselves.
     */
    private ServiceController<DownloadService> download;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        backend.home().release(2, false); // the version of the stand-in's new apk
        download = SystemPart.bindable(DownloadService.class);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void updateDownloadsTheApkAndOffersInstall() throws Exception {
        acceptTheUpdate();
        // The download lands in external storage, named after the offered version.
        File apk = new File(Environment.getExternalStorageDirectory(), "cloudpc_2.apk");
        // The install is the next started intent: a view intent typed as an Android package
        // archive.
        Intent install = SystemPart.awaitStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(apk.length() > 0);
    }

    @Test
    public void missingApkIsReportedNotInstalled() throws Exception {
        backend.route("downloads.example", "apk/cloudpc_2.apk", null); // gone: the host answers 404 with its error body
        AboutUsActivity about = acceptTheUpdate();
        String error = about.getString(R.string.dl_download_error);
        assertTrue(StreamSession.await(() -> error.equals(ShadowToast.getTextOfLatestToast()), 5000));
        // No activity was started after the failed download, so no install was offered.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Checks for an update on the about screen, accepts the offer and lets the download service start. */
    private AboutUsActivity acceptTheUpdate() throws Exception {
        AboutUsActivity about = Robolectric.setupActivity(AboutUsActivity.class);
        about.findViewById(R.id.about_us_check_update).performClick();
        UpdateAppDialog offer = StreamSession.awaitDialog(UpdateAppDialog.class, d -> true);
        assertNotNull(offer);

        offer.findViewById(R.id.dialog_hint_confirm).performClick();
        // Runs the service's onStartCommand with flags 0 and start id 1, so the download begins.
        download.startCommand(0, 1);
        return about;
    }
}
