package com.lornelia.base.communication.nvstream.mouse;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The 54-byte header (file header + BITMAPINFOHEADER) that turns 4096 bytes of 32x32 BGRA pixels
 * into a BMP file that BitmapFactory can decode. Rows are top-down.
 */
public class BmpHeader {
    private static final int SIZE = 32;
    private static final int HEADER_LENGTH = 54;
    private static final int PIXEL_BYTES = SIZE * SIZE * 4;

    private final byte[] bytes = new byte[HEADER_LENGTH];

    public void init() {
        ByteBuffer b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 'B').put((byte) 'M');
        // File size: 54 + 4096 = 4150 bytes.
        b.putInt(HEADER_LENGTH + PIXEL_BYTES);
        b.putInt(0);
        // Pixel data starts right after the 54-byte header.
        b.putInt(HEADER_LENGTH);
        b.putInt(40);
        b.putInt(SIZE);
        // A negative height marks the rows as top-down.
        b.putInt(-SIZE);
        b.putShort((short) 1);
        b.putShort((short) 32);
        // Compression 0 stores plain pixels, 32 bits each.
        b.putInt(0);
        b.putInt(PIXEL_BYTES);
        // 2835 pixels per metre is about 72 dpi (72 / 0.0254).
        b.putInt(2835);
        b.putInt(2835);
        b.putInt(0);
        b.putInt(0);
    }

    public byte[] getBytes() {
        return bytes;
    }
}
