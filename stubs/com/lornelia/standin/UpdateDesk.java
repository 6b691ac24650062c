// Stand-in backend (see Backend): the update check (open api/app/check_update) and the download host
// (downloads.example) with the new version's apk and the remote-desktop client's, each a small apk it makes.
package com.lornelia.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class UpdateDesk {
    private static final String DOWNLOADS = "downloads.example";
    /** The newest version code; a client below it is offered the new apk. */
    static final int LATEST_VERSION = 2;
    static final String APP_APK = "apk/cloudpc_" + LATEST_VERSION + ".apk";
    /** The remote-desktop client, as the connect screens name it. */
    private static final String[] RDP_APKS = {"apk/remote_rdp.apk", "apk/remoteRdp_63.apk"};

    private final Backend backend;

    UpdateDesk(Backend backend) {
        this.backend = backend;
    }

    void register() {
        backend.route("open.example", "api/app/check_update", this::check);
        backend.route(DOWNLOADS, APP_APK, form -> apk(APP_APK));
        for (final String rdp : RDP_APKS) {
            backend.route(DOWNLOADS, rdp, form -> apk(rdp));
        }
    }

    /** Status true and code "200"; is_force "2" (no prompt) once the client has the newest version. */
    private Object check(Map<String, String> form) {
        boolean old = Integer.parseInt(form.getOrDefault("version", "0")) < LATEST_VERSION;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("is_force", old ? "0" : "2");
        data.put("url", "http://" + DOWNLOADS + "/" + APP_APK);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", true);
        reply.put("code", "200");
        reply.put("msg", old ? "发现新版本 " + LATEST_VERSION + "，是否更新？" : "已是最新版本");
        reply.put("data", data);
        return reply;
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
