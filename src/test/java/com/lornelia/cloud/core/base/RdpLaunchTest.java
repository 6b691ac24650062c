/*
 * Follows the RDP product from its service screen through two connects. The first happens with no
 * remote-desktop client installed: it offers a download, and the bound DownloadService writes the
 * apk and starts its installer. The second happens after the client package and a viewer activity
 * for the rdp MIME type are registered with Robolectric's package manager, and it must start that
 * viewer on an rdp file. Setup logs in, credits the member and binds the download service before
 * each test, so the service exists when the download offer is confirmed.
 */
package com.lornelia.cloud.core.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.widget.TextView;

import com.lornelia.base.service.DownloadService;
import com.lornelia.cloud.R;
import com.lornelia.cloud.app.serviceinfo.ServiceInfoActivity;
import com.lornelia.cloud.util.AppInstallTipHelper;
import com.lornelia.cloud.wiget.dialog.HintDialog;
import com.lornelia.host.AppSession;
import com.lornelia.host.Member;
import com.lornelia.host.StreamSession;
import com.lornelia.host.SystemPart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The RDP cloud PC (PRODUCT80) from its service screen: without the remote-desktop client the connect downloads
 * the client; with it, the connect writes the .rdp file of the PC the backend hands out and opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class RdpLaunchTest {
    private static final String PHONE = "13800000026";
    private AppSession session;
    /**
     * Controller of the bound download service. The test runs its start command by hand after the
     * download offer is confirmed.
     */
    private ServiceController<DownloadService> download;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        session = new AppSession();
        Member.login(session, PHONE, "pass26");
        // Credit is added up front so that neither connect stops at the balance check.
        session.backend.sessions.credit(PHONE, 100);
        download = SystemPart.bindable(DownloadService.class);
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void rdpClientDownloadedThenRdpFileOpened() throws Exception {
        ServiceInfoActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), "PRODUCT80");
        Activity screen = session.next(2000);
        TextView intro = screen.findViewById(R.id.serviceInfoAct_introduce);
        assertTrue(StreamSession.await(() -> intro.getText().length() > 0, 5000));
        Member.tap(screen.findViewById(R.id.serviceInfoAct_connect));

        HintDialog hint = StreamSession.awaitDialog(HintDialog.class, d -> true);
        assertNotNull(hint);
        // Confirming the hint asks for the client download; startCommand then runs the service's
        // work, which the test drives itself.
        hint.findViewById(R.id.dialog_hint_confirm).performClick();
        download.startCommand(0, 1);
        Intent install = SystemPart.awaitStarted();
        // The installer intent is recognised by the apk MIME type, and the apk written to external
        // storage must be non-empty.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "remote_rdp.apk").length() > 0);

        // Registering the client package plus a Viewer activity with an ACTION_VIEW filter for the
        // rdp MIME type in the default category makes the client count as installed for the second
        // connect.
        PackageInfo client = new PackageInfo();
        client.packageName = AppInstallTipHelper.getRdpPackageName();
        client.versionCode = 63;
        shadowOf(app.getPackageManager()).installPackage(client);
        ComponentName viewer = new ComponentName(client.packageName, "Viewer");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter opens = IntentFilter.create(Intent.ACTION_VIEW, "application/dlrdp");
        opens.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, opens);
        Member.tap(screen.findViewById(R.id.serviceInfoAct_connect));
        Intent[] open = new Intent[1]; // after the IDC test, the client's viewer opens the file
        // Started activities are drained one by one until one carries the rdp type, so earlier
        // starts do not fail the wait. The array lets the lambda hand back the match.
        assertTrue(StreamSession.await(() -> (open[0] = shadowOf(app).getNextStartedActivity()) != null
                && "application/dlrdp".equals(open[0].getType()), 15000));
        // The file must be in the app's private files directory, not on external storage. It must
        // name the address the backend handed out, loopback here, as its full address.
        String rdp = new String(Files.readAllBytes(new File(app.getFilesDir(), "connect.rdp").toPath()), StandardCharsets.UTF_8);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "connect.rdp").exists());
        assertTrue(rdp.contains("full address:s:" + InetAddress.getLoopbackAddress().getHostAddress()));
    }

}
