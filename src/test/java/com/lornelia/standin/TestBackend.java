package com.lornelia.standin;

import com.lornelia.gamestream.core.utils.GSLog;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Starts an in-process backend stand-in and points the app's HTTP clients at it, as the run does.
 */
public class TestBackend {

    public static Backend start() throws IOException {
        Backend backend = new Backend(0);
        backend.start();
        GSLog.mIsDebug = true;
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(backend.port()));
        try {
            // A failure while building the trust store becomes an IOException, the one checked
            // exception start() declares.
            System.setProperty("javax.net.ssl.trustStore", WechatDesk.trustStore());
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        System.setProperty("javax.net.ssl.trustStorePassword", WechatDesk.PASSWORD);
        return backend;
    }
}
