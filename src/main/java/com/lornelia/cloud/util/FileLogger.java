package com.lornelia.cloud.util;

import com.lornelia.base.components.AppInfo;
import com.lornelia.gamestream.core.utils.GSLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Appends a line to a log file in the app's cache folder (debug builds only).
 */
public class FileLogger {

    public static void write(String fileName, String text) {
        // Release builds, and calls before AppInfo has a context, write nothing.
        if (!GSLog.mIsDebug || AppInfo.getContext() == null) {
            return;
        }
        File file = new File(StorageUtil.getCacheDirPath(AppInfo.getContext()), fileName);
        // Opened in append mode. Write failures are dropped, so logging never throws into the
        // caller.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(text + "\n");
        } catch (IOException ignored) {
        }
    }
}
