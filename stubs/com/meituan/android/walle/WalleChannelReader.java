// Stand-in for Walle's channel reader (com.meituan.android.walle): reads the channel that the
// build wrote into the APK Signing Block (id 0x71777777, JSON {"channel": ...}) of the installed
// APK. Without an APK, a signing block or that entry it answers null, and the callers fall back
// to their default channel.
package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONObject;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

public class WalleChannelReader {
    private static final int CHANNEL_BLOCK_ID = 0x71777777;

    public static String getChannel(Context context) {
        try (RandomAccessFile apk = new RandomAccessFile(context.getPackageCodePath(), "r")) {
            // End of central directory (no zip comment): 22 bytes, central directory offset at 16.
            long length = apk.length();
            ByteBuffer eocd = read(apk, length - 22, 22);
            if (eocd.getInt(0) != 0x06054b50) return null;
            long centralDir = eocd.getInt(16) & 0xffffffffL;
            // The signing block ends right before the central directory: size, then "APK Sig Block 42".
            ByteBuffer footer = read(apk, centralDir - 24, 24);
            if (footer.getLong(8) != 0x20676953204b5041L || footer.getLong(16) != 0x3234206b636f6c42L) return null;
            long blockSize = footer.getLong(0);
            ByteBuffer pairs = read(apk, centralDir - blockSize, (int) blockSize - 24);
            while (pairs.remaining() >= 12) {
                long pairLength = pairs.getLong();
                int id = pairs.getInt();
                byte[] value = new byte[(int) pairLength - 4];
                pairs.get(value);
                if (id == CHANNEL_BLOCK_ID) {
                    return new JSONObject(new String(value, Charset.forName("UTF-8"))).optString("channel", null);
                }
            }
        } catch (Exception e) {
            // no readable APK or no channel written into it
        }
        return null;
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int size) throws java.io.IOException {
        byte[] bytes = new byte[size];
        file.seek(offset);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
