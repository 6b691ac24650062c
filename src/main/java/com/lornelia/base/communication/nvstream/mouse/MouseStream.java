/*
 * Keeps a cursor channel to the streaming host over an ENet connection. connect opens it, and
 * start launches one thread that sends a session-tagged ping every half second and another that
 * reads cursor packets and passes decoded bitmaps and positions to the listener in StreamContext.
 * The threads share lastPingTime, which the receive side refreshes on every cursor packet and the
 * ping side checks for a ten-second silence. They also share the stopped flag, which stop sets
 * before closing the connection and joining both threads. connect must come before start, or every
 * send and read throws CONNECTION_FAILED.
 */
package com.lornelia.base.communication.nvstream.mouse;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.lornelia.base.communication.nvstream.StreamContext;
import com.lornelia.base.communication.nvstream.enet.EnetConnection;
import com.lornelia.base.communication.nvstream.exception.StreamException;
import com.lornelia.base.communication.nvstream.exception.StreamInterruptedException;
import com.lornelia.gamestream.core.utils.GSLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MouseStream {


    private int version = 9;

    private StreamContext streamContext;
    private EnetConnection connection;
    /**
     * Set only by stop; both thread loops check it before each pass.
     */
    private boolean stopped;


    /**
     * Creates a new MouseStream object.
     *
     * @param context the StreamContext
     */
    public MouseStream(StreamContext context) {
        this.streamContext = context;
        this.bmpHeader = new BmpHeader();
        bmpHeader.init();
        // sessionId goes into each ping; a text that is not a decimal int, or null, leaves it 0
        // because parseInt throws NumberFormatException in both cases.
        try {
            sessionId = Integer.parseInt(context.sessionId);
        } catch (NumberFormatException e) {
            sessionId = 0;
        }
    }

    /**
     * Connect this stream to the remote host.
     *
     * @throws IOException if the stream failed to connect
     */
    public void connect() throws IOException {
        connection =
                EnetConnection.connect(streamContext.serverAddress.getHostAddress(), streamContext.mousePort, 10000);

    }

    /**
     * Starts the ping and receive threads.
     *
     * @return Always true.
     */
    public boolean start() {
        // Seeding lastPingTime here gives the host ten seconds to send its first cursor packet
        // before the ping thread reports a timeout.
        lastPingTime = System.currentTimeMillis();

        startPingThread();
        startReceiveThread();

        return true;
    }

    private void startPingThread() {
        pingThread = new Thread() {
            @Override
            public void run() {
                super.run();
                while (!isInterrupted() && !stopped) {
                    try {
                        // lastPingTime moves only when a cursor packet arrives, so this fires
                        // after 10000 ms without one whether or not pings succeed; the thread then
                        // reports ERROR_CODE_401 and ends.
                        if ((System.currentTimeMillis() - lastPingTime) > PING_TIMEOUT_MS) {
                            streamContext.connListener.connectionTerminated(new StreamException(StreamException.ERROR_CODE_401));

                            return;
                        }
                        sendPing();
                    } catch (IOException e) {
                        // A failed ping is reported as ERROR_CODE_802, but the loop keeps going,
                        // so a lasting failure is reported again about every 500 ms.
                        streamContext.connListener.connectionTerminated(new StreamException(StreamException.ERROR_CODE_802));

                    }

                    try {
                        Thread.sleep(PING_INTERVAL_MS);
                    } catch (InterruptedException e) {
                        // sleep clears the interrupt flag when it throws, so the loop ends only
                        // through stopped; when stop interrupts a sleeping ping thread, this
                        // callback still fires once.
                        streamContext.connListener.connectionTerminated(new StreamInterruptedException(8));
                    }
                }
            }
        };
        pingThread.setName("Mouse Stream - Ping");
        pingThread.setPriority(Thread.MIN_PRIORITY);
        pingThread.start();
    }

    private void startReceiveThread() {
        receiveThread = new Thread() {

            @Override
            public void run() {
                super.run();
                while (!isInterrupted() && !stopped) {
                    try {
                        // A read that yields no packet returns normally and the loop polls again;
                        // any IOException, including CONNECTION_FAILED from a null connection, is
                        // reported once and ends the thread.
                        receiveCursor();
                    } catch (IOException e) {
                        streamContext.connListener.connectionTerminated(e);
                        return;
                    }
                }
            }
        };
        receiveThread.setName("Mouse Stream - Receive");
        receiveThread.setPriority(Thread.NORM_PRIORITY);
        receiveThread.start();
    }

    /**
     * Stop this (blocks).
     */
    public void stop() {
        // The flag makes repeated calls do nothing.
        if (!stopped) {
            stopped = true;
            if (connection != null) {
                try {
                    // The connection is closed before the joins below, and any error from closing
                    // is ignored.
                    connection.close();
                } catch (Exception e) {
                }
            }
            if (pingThread != null) {
                pingThread.interrupt();
                try {
                    // join blocks the caller until the thread exits; if the caller is interrupted,
                    // the wait is abandoned without notice.
                    pingThread.join();
                } catch (InterruptedException e) {
                }
            }

            if (receiveThread != null) {
                receiveThread.interrupt();
                try {
                    receiveThread.join();
                } catch (InterruptedException e) {
                }
            }
        }
    }

    private void sendPing() throws IOException {
        // The ping body is 12 little-endian bytes: the size 12, a zero int and sessionId.
        // MousePacket.send puts the 2-byte type 530 in front, giving 14 bytes in all.
        ByteBuffer packetBuffer = ByteBuffer.allocate(PING_PACKET_SIZE).order(ByteOrder.LITTLE_ENDIAN);

        packetBuffer.rewind();

        packetBuffer.putInt(PING_PACKET_SIZE);
        packetBuffer.putInt(0);
        packetBuffer.putInt(sessionId);

        sendPacket(new MousePacket(MOUSE_PING_TYPE, (short) PING_PACKET_SIZE, packetBuffer.array()));
    }

    private void receiveCursor() throws IOException {
        if (connection == null) {
            throw new StreamException(StreamException.CONNECTION_FAILED);
        }

        ByteBuffer cursorPacket = null;
        try {
            // 4109 is the 13-byte header parsed below plus the 4096-byte payload maximum; any
            // StreamException from the read leaves cursorPacket null, so this call does nothing.
            cursorPacket = connection.readPacket(4109, 10000);
        } catch (StreamException e) {
            // ignored; the receive loop polls again
        }
        if (cursorPacket != null) {
            // The backing array is rewrapped, so parsing starts at index 0 whatever the returned
            // buffer's position.
            ByteBuffer rc = ByteBuffer.wrap(cursorPacket.array())
                    .order(ByteOrder.LITTLE_ENDIAN);
            // Any cursor packet counts as liveness for the ping thread's timeout.
            lastPingTime = System.currentTimeMillis();

            // Header layout: one type byte, then six little-endian shorts for x, y, width, height,
            // a reserved field and the payload length, 13 bytes in all.
            cursorType = rc.get();
            cursorX = rc.getShort();
            cursorY = rc.getShort();
            cursorWidth = rc.getShort();
            cursorHeight = rc.getShort();
            cursorReserved = rc.getShort();
            payloadLength = rc.getShort();

            // A zero, negative or over-4096 length skips decoding and reports only the position
            // with a null bitmap; a length larger than the bytes received drops the packet without
            // any callback.
            if (payloadLength > 0 && payloadLength <= 4096) {
                if (payloadLength > rc.remaining()) {
                    return;
                }
                byte[] payload = new byte[payloadLength];
                rc.get(payload, 0, payloadLength);
                // The flag picks which field receives the new image, and only this branch flips
                // it.
                if (alternateCursor) {
                    // Type 2 needs at least 256 payload bytes, and only bytes 128 to 255 are used,
                    // one bit per pixel; shorter payloads are dropped with no callback.
                    if (cursorType == 2) {

                        byte[] pixels = new byte[4096];

                        byte[] maskBits = new byte[1024];

                        byte[] data = new byte[128];

                        if (payload.length < 256) {
                            return;
                        }
                        System.arraycopy(payload, 128, data, 0, 128);

                        int index = 0;

                        // Bits are read most significant first, so a byte 0x80 makes pixel 0 black
                        // and pixels 1 to 7 white. The 128 bytes yield 1024 pixels of four bytes
                        // each, filling the 4096-byte array.
                        for (int i = 0; i < 128; i++) {
                            for (int k = 7; k >= 0; k--) {

                                maskBits[index] = (byte) ((data[i] >> k) & 1);

                                pixels[index * 4 + 0] = (byte) 0xFF;
                                pixels[index * 4 + 1] = (byte) 0xFF;
                                pixels[index * 4 + 2] = (byte) 0xFF;
                                pixels[index * 4 + 3] = (byte) 0x00;
                                if ((data[i] >> k & 1) == 1) {
                                    pixels[index * 4 + 0] = (byte) 0x00;
                                    pixels[index * 4 + 1] = (byte) 0x00;
                                    pixels[index * 4 + 2] = (byte) 0x00;

                                }
                                index++;


                            }
                        }


                        // The 54 bytes from BmpHeader sit where a BMP's file and info headers go,
                        // so BitmapFactory can decode the raw pixel array that follows them.
                        byte[] bmp = new byte[54 + 4096];
                        System.arraycopy(bmpHeader.getBytes(), 0, bmp, 0, 54);
                        System.arraycopy(pixels, 0, bmp, 54, 4096);
                        primaryBitmap = BitmapFactory.decodeByteArray(bmp, 0, bmp.length);
                        // makeWhiteTransparent recycles the bitmap it is given and returns a new
                        // one, so the field must be reassigned.
                        primaryBitmap = makeWhiteTransparent(primaryBitmap);

                    } else {
                        // Any other type is handed to BitmapFactory as an encoded image; if it
                        // cannot be decoded, the field becomes null and the listener receives
                        // null.
                        primaryBitmap = BitmapFactory.decodeByteArray(payload, 0, payload.length);
                    }
                    alternateCursor = !alternateCursor;
                } else {
                    if (cursorType == 2) {

                        byte[] pixels = new byte[4096];

                        byte[] maskBits = new byte[1024];

                        byte[] xor = new byte[128];
                        byte[] and = new byte[128];

                        byte[] data = new byte[1024];

                        if (payload.length < 256) {
                            return;
                        }
                        System.arraycopy(payload, 0, and, 0, 128);
                        System.arraycopy(payload, 128, xor, 0, 128);

                        int index = 0;

                        // Same expansion as the other branch, from the same payload bytes 128 to
                        // 255.
                        for (int i = 0; i < 128; i++) {
                            for (int k = 7; k >= 0; k--) {

                                maskBits[index] = (byte) ((xor[i] >> k) & 1);
                                data[index] = (byte) ((xor[i] >> k) & 1);

                                pixels[index * 4 + 0] = (byte) 0xFF;
                                pixels[index * 4 + 1] = (byte) 0xFF;
                                pixels[index * 4 + 2] = (byte) 0xFF;
                                pixels[index * 4 + 3] = (byte) 0x00;

                                if ((xor[i] >> k & 1) == 1) {
                                    pixels[index * 4 + 0] = (byte) 0x00;
                                    pixels[index * 4 + 1] = (byte) 0x00;
                                    pixels[index * 4 + 2] = (byte) 0x00;
                                }
                                index++;


                            }
                        }


                        byte[] bmp = new byte[54 + 4096];
                        System.arraycopy(bmpHeader.getBytes(), 0, bmp, 0, 54);
                        System.arraycopy(pixels, 0, bmp, 54, 4096);
                        secondaryBitmap = BitmapFactory.decodeByteArray(bmp, 0, bmp.length);
                        secondaryBitmap = makeWhiteTransparent(secondaryBitmap);
                    } else {
                        secondaryBitmap = BitmapFactory.decodeByteArray(payload, 0, payload.length);
                    }
                }
                // The listener gets primaryBitmap when the flag is set at this point and
                // secondaryBitmap otherwise. The other field's bitmap is then recycled, so a
                // bitmap handed over earlier can become unusable here.
                streamContext.connListener.notifyMouseCursor((alternateCursor ? primaryBitmap : secondaryBitmap),
                        cursorX, cursorY, cursorType);

                if (alternateCursor) {
                    if (secondaryBitmap != null && !secondaryBitmap.isRecycled()) {
                        secondaryBitmap.recycle();
                    }
                } else {
                    if (primaryBitmap != null && !primaryBitmap.isRecycled()) {
                        primaryBitmap.recycle();
                    }
                }
            } else {
                GSLog.info("-receive-->");
                streamContext.connListener.notifyMouseCursor(null, cursorX, cursorY, cursorType);
            }
        }
    }

    /**
     * Copies pixel by pixel into a new ARGB_8888 bitmap, setting alpha to 0 where red, green and
     * blue are all at least 250 and keeping the source alpha elsewhere. The input bitmap is
     * recycled, so callers must not use it afterwards.
     */
    private Bitmap makeWhiteTransparent(Bitmap bitmap) {
        Bitmap bitmapWithAlpha = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();


        for (int i = 0; i < height; i++)
            for (int j = 0; j < width; j++) {

                int pixel = bitmap.getPixel(j, i);

                int pixelR = Color.red(pixel);
                int pixelG = Color.green(pixel);
                int pixelB = Color.blue(pixel);
                int pixelA = Color.alpha(pixel);

                if (pixelR >= 250 && pixelG >= 250 && pixelB >= 250) {
                    pixelA = 0;
                }

                bitmapWithAlpha.setPixel(j, i, Color.argb(pixelA, pixelR, pixelG, pixelB));
            }
        bitmap.recycle();


        return bitmapWithAlpha;
    }

    private static final short MOUSE_PING_TYPE = 530;

    private static final int MOUSE_INITIAL_PING_DATA = 12;

    /**
     * The ping thread sleeps this long between checks, so a timeout is noticed up to 500 ms after
     * the 10000 ms limit passes.
     */
    private static final int PING_INTERVAL_MS = 500;
    private static final int PING_TIMEOUT_MS = 10000;

    private static final int PING_PACKET_SIZE = MOUSE_INITIAL_PING_DATA;

    private Thread pingThread;
    private long lastPingTime;
    private byte cursorType;
    private short cursorX;
    private short cursorY;
    private short cursorWidth;
    private short cursorHeight;
    private short cursorReserved;
    private short payloadLength;

    private boolean alternateCursor;
    private int sessionId;
    private Bitmap primaryBitmap;
    private Bitmap secondaryBitmap;

    private Thread receiveThread;
    private BmpHeader bmpHeader;

    /**
     * All instances share two static buffers, each locked while in use, so packets from different
     * threads are encoded one at a time.
     */
    static class MousePacket {
        public short type;
        public short length;
        public byte[] payload;

        private static final ByteBuffer headerBuffer = ByteBuffer
                .allocate(4).order(ByteOrder.LITTLE_ENDIAN);
        private static final ByteBuffer sendBuffer = ByteBuffer
                .allocate(256).order(ByteOrder.LITTLE_ENDIAN);

        /**
         * Reads a 4-byte little-endian header (type, then length) and copies the length bytes that
         * follow. raw must hold at least 4 + length bytes, and a zero length leaves payload null.
         */
        public MousePacket(byte[] raw) {
            synchronized (headerBuffer) {
                headerBuffer.rewind();
                headerBuffer.put(raw, 0, 4);
                headerBuffer.rewind();

                this.type = headerBuffer.getShort();
                this.length = headerBuffer.getShort();
            }

            if (this.length != 0) {
                this.payload = new byte[this.length];
                System.arraycopy(raw, 4, this.payload, 0, this.length);
            }
        }

        public MousePacket(short type, short length) {
            super();
            this.type = type;
            this.length = length;
        }

        public MousePacket(short type, short length, byte[] payload) {
            super();
            this.type = type;
            this.length = length;
            this.payload = payload;
        }

        public short getType() {
            return type;
        }

        public short getLength() {
            return length;
        }

        public void setType(short type) {
            this.type = type;
        }

        public void setLength(short length) {
            this.length = length;
        }

        /**
         * Writes the 2-byte type and then exactly length payload bytes; the length field itself is
         * not sent. length must not exceed payload.length or 254, the room left in the 256-byte
         * buffer after the type.
         */
        public void send(EnetConnection connection) throws IOException {
            synchronized (sendBuffer) {
                sendBuffer.rewind();
                sendBuffer.limit(sendBuffer.capacity());
                sendBuffer.putShort(type);
                sendBuffer.put(payload, 0, length);
                // The limit now marks the end of the encoded bytes, 2 + length.
                sendBuffer.limit(sendBuffer.position());
                connection.writePacket(sendBuffer);
            }
        }
    }

    private void sendPacket(MousePacket packet) throws IOException {
        // A null connection means connect was not called or threw; the ping thread turns this into
        // an ERROR_CODE_802 report.
        if (connection == null) {
            throw new StreamException(StreamException.CONNECTION_FAILED);
        }

        // Locking on this stream keeps pumpSocket and the write of one packet together, so two
        // senders cannot interleave between those steps.
        synchronized (this) {
            connection.pumpSocket();
            packet.send(connection);
        }
    }

}
