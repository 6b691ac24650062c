package com.lornelia.standin;

import com.lornelia.gamestream.core.utils.GSLog;

import java.io.IOException;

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
        return backend;
    }
}
