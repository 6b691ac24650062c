/*
 * Computes an MD5 fingerprint of a file on disk, streamed in chunks so a large download is never
 * held in memory whole.
 */
package com.lornelia.base.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File helpers for downloads.
 */
public class FileUtils {

    /**
     * The file's MD5 in lower-case hex, or "" when it can't be read.
     */
    public static String getFileHash(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at end of file, which ends the loop; with a non-empty buffer it does
            // not return 0 here.
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Two hex digits per byte, zero-padded: byte 0x0a gives "0a" and byte -1 gives
                // "ff".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        }
    }
}
