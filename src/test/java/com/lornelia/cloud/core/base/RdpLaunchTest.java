package com.lornelia.cloud.core.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.lornelia.base.service.DownloadService;
import com.lornelia.cloud.R;
import com.lornelia.cloud.app.changepwd.ChangePwdActivity;
import com.lornelia.cloud.bean.Connect;
import com.lornelia.cloud.util.AppInstallTipHelper;
import com.lornelia.cloud.wiget.dialog.HintDialog;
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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** J26: an RDP cloud PC without the remote-desktop client downloads the client; with it, the app writes the .rdp file and opens it. */
@RunWith(RobolectricTestRunner.class)
public class RdpLaunchTest {
    private Backend backend;
    private ServiceController<DownloadService> download;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        download = SystemPart.bindable(DownloadService.class);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void rdpClientDownloadedThenRdpFileOpened() throws Exception {
        ChangePwdActivity screen = Robolectric.setupActivity(ChangePwdActivity.class);
        Connect.Meal meal = new Connect.Meal();
        meal.setPcode("dlvoi");
        meal.setCid("c1");
        meal.setC_type("1");
        meal.setIp("10.0.0.7");
        meal.setRdpport("3389");
        meal.setLogin_name("user1");
        meal.setPwd("pw1");
        screen.launchGameStream(screen, meal);

        HintDialog hint = StreamSession.awaitDialog(HintDialog.class, d -> true);
        assertNotNull(hint);
        hint.findViewById(R.id.dialog_hint_confirm).performClick();
        download.startCommand(0, 1);
        Intent install = SystemPart.awaitStarted();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "remote_rdp.apk").length() > 0);

        PackageInfo client = new PackageInfo();
        client.packageName = AppInstallTipHelper.getRdpPackageName();
        client.versionCode = 63;
        shadowOf(app.getPackageManager()).installPackage(client);
        ComponentName viewer = new ComponentName(client.packageName, "Viewer");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter opens = IntentFilter.create(Intent.ACTION_VIEW, "application/dlrdp");
        opens.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, opens);
        screen.launchGameStream(screen, meal);
        Intent open = SystemPart.awaitStarted();
        assertEquals("application/dlrdp", open.getType());
        String rdp = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "connect.rdp").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(rdp.contains("full address:s:10.0.0.7"));
    }

}
