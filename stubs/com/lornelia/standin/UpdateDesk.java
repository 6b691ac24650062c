// Stand-in backend (see Backend): the download host (downloads.example) with the new version's apk and the
// remote-desktop client's, each a small apk it makes (the update check that names the new apk is HomeDesk's); and
// the network sampling's test server of a cloud PC (api serverMange/test_server): this machine's loopback.
package com.lornelia.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class UpdateDesk {
    private static final String DOWNLOADS = "downloads.example";
    /** The version code of the new apk. */
    static final int LATEST_VERSION = 2;
    static final String APP_APK = "apk/cloudpc_" + LATEST_VERSION + ".apk";
    /** The remote-desktop client, as the connect screens name it. */
    private static final String[] RDP_APKS = {"apk/remote_rdp.apk", "apk/remoteRdp_63.apk"};

    private final Backend backend;

    UpdateDesk(Backend backend) {
        this.backend = backend;
    }

    void register() {
        backend.route(DOWNLOADS, APP_APK, form -> apk(APP_APK));
        for (final String rdp : RDP_APKS) {
            backend.route(DOWNLOADS, rdp, form -> apk(rdp));
        }
        backend.routeSigned("api.example", "api/index.php/serverMange/test_server",
                form -> Backend.reply(true, 10000, "", Collections.singletonMap("ping_ip", "127.0.0.1")));
    }

    /** A zip with one manifest entry naming the file: enough for the app to store and hand to the installer. */
    static byte[] apk(String name) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest name=\"" + name + "\"/>").getBytes("UTF-8"));
            zip.closeEntry();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Backend.log("download " + name);
        return bytes.toByteArray();
    }
}
