// Stand-in for the streaming connection to a remote game-streaming host. It walks the connection
// stages against the stand-in host (com.lornelia.host.StreamHost), reports them to the
// ConnectionListener, starts the first-commit MouseStream on the mouse port, and sends every key,
// mouse event and command to the host as one text line each, where the host records it. The host's
// notices (one text line each on the control port) are handed to the listener.
package com.lornelia.base.communication.nvstream;

import android.content.Context;
import android.view.SurfaceHolder;

import com.lornelia.base.communication.nvstream.av.audio.AudioRenderer;
import com.lornelia.base.communication.nvstream.av.video.VideoConfig;
import com.lornelia.base.communication.nvstream.av.video.VideoDecoderRenderer;
import com.lornelia.base.communication.nvstream.enet.EnetConnection;
import com.lornelia.base.communication.nvstream.exception.StreamException;
import com.lornelia.base.communication.nvstream.http.GStreamApp;
import com.lornelia.base.communication.nvstream.mouse.MouseStream;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class NvConnection {
    private final GStreamApp app;
    private final StreamConfiguration config;
    private final StreamContext context = new StreamContext();
    private volatile EnetConnection control;
    private MouseStream mouseStream;
    private AudioRenderer audioRenderer;
    private volatile boolean stopped;
    private long startTime;
    private long elapsedTime;
    private int latency;
    public float mouseSpeed = 1.0f;

    public NvConnection(Context ctx, GStreamApp app, String uniqueId, ConnectionListener listener,
                        StreamConfiguration config) {
        this.app = app;
        this.config = config;
        context.connListener = listener;
        context.mousePort = app.getMousePort();
        context.sessionId = app.getSessionKey();
    }

    public StreamContext getStreamContext() {
        return context;
    }

    /**
     * The holder, drFlags and videoRenderer are ignored in this stub, so no video is decoded or
     * drawn, unlike a real stream, which renders video to the surface.
     */
    public void start(SurfaceHolder holder, int drFlags, final AudioRenderer audioRenderer,
                       final VideoDecoderRenderer videoRenderer) {
        stopped = false;
        this.audioRenderer = audioRenderer;
        new Thread("NvConnection - start") {
            @Override
            public void run() {
                connect();
            }
        }.start();
    }

    private void connect() {
        startTime = System.currentTimeMillis();
        ConnectionListener.ConnectionStage stage = ConnectionListener.ConnectionStage.CONTROL_START;
        try {
            report(stage, false);
            context.serverAddress = InetAddress.getByName(app.getHost());
            long sent = System.currentTimeMillis();
            control = EnetConnection.connect(app.getHost(), app.getControlPort(), 10000);
            latency = (int) (System.currentTimeMillis() - sent);
            send("hello " + app.getSessionKey() + " " + config.getWidth() + "x" + config.getHeight()
                    + " " + config.getBitrate());
            report(stage, true);
            report(stage = ConnectionListener.ConnectionStage.VIDEO_START, false);
            report(stage, true);
            report(stage = ConnectionListener.ConnectionStage.AUDIO_START, false);
            audioRenderer.setup(config.getAudioConfiguration());
            report(stage, true);
            report(stage = ConnectionListener.ConnectionStage.INPUT_START, false);
            report(stage, true);
            if (context.mousePort != 0) {
                report(stage = ConnectionListener.ConnectionStage.MOUSE_START, false);
                mouseStream = new MouseStream(context);
                mouseStream.connect();
                mouseStream.start();
                report(stage, true);
            }
            context.connected = true;
            listen(control);
            elapsedTime = System.currentTimeMillis() - startTime;
            ConnectionListener listener = context.connListener;
            if (listener != null && !stopped) {
                listener.connectionStarted();
            }
        } catch (IOException e) {
            ConnectionListener listener = context.connListener;
            if (listener != null && !stopped) {
                listener.stageFailed(stage, e.getMessage());
            }
        }
    }

    /**
     * Reads the host's notices until the connection stops.
     */
    private void listen(final EnetConnection connection) {
        new Thread("NvConnection - notices") {
            @Override
            public void run() {
                while (!stopped && control == connection) {
                    try {
                        ByteBuffer packet = connection.readPacket(1024, 500);
                        notice(new String(packet.array(), Charset.forName("UTF-8")).split(" ", 3));
                    } catch (StreamException e) {
                        // no notice within the wait
                    } catch (IOException | RuntimeException e) {
                        return;
                    }
                }
            }
        }.start();
    }

    private void notice(String[] words) {
        ConnectionListener listener = context.connListener;
        if (listener == null || stopped) {
            return;
        }
        String kind = words[0];
        if ("message".equals(kind)) {
            listener.notifyMessage(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
        } else if ("poor".equals(kind)) {
            listener.notifyPoorNetworkConnection();
        } else if ("delay".equals(kind)) {
            listener.notifyNetworkDelay(Integer.parseInt(words[1]));
        } else if ("discount".equals(kind)) {
            listener.notifyDiscountPeriod(words.length > 2 ? words[2] : "", "1".equals(words[1]));
        } else if ("mouse".equals(kind)) {
            listener.notifyMouseMode(Boolean.parseBoolean(words[1]));
        } else if ("end".equals(kind)) {
            listener.connectionTerminated(new StreamException(Integer.parseInt(words[1])));
        }
    }

    private void report(ConnectionListener.ConnectionStage stage, boolean complete) {
        ConnectionListener listener = context.connListener;
        if (listener == null || stopped) {
            return;
        }
        if (complete) {
            listener.stageComplete(stage);
        } else {
            listener.stageStarting(stage);
        }
    }

    public void stop() {
        stopped = true;
        context.connected = false;
        if (mouseStream != null) {
            mouseStream.stop();
            mouseStream = null;
        }
        if (control != null) {
            control.close();
            control = null;
        }
        if (audioRenderer != null) {
            audioRenderer.cleanup();
        }
    }

    private void send(String line) {
        EnetConnection connection = control;
        if (connection == null) {
            return;
        }
        byte[] data = line.getBytes(Charset.forName("UTF-8"));
        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.limit(data.length);
        try {
            connection.writePacket(buffer);
        } catch (IOException e) {
            ConnectionListener listener = context.connListener;
            if (listener != null) {
                listener.connectionTerminated(e);
            }
        }
    }

    public VideoConfig.VideoCodec getVideoCodec() {
        if (!context.connected) {
            return VideoConfig.VideoCodec.Unknown;
        }
        return config.getHevcSupported() ? VideoConfig.VideoCodec.H265 : VideoConfig.VideoCodec.H264;
    }

    /**
     * The round trip of the control handshake, in ms.
     */
    public int getControlState() {
        return latency;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public void sendKeyboardInput(short keyMap, byte keyDirection, byte modifier) {
        send(String.format("key 0x%04x %s %d", keyMap & 0xFFFF, keyDirection == 3 ? "down" : "up", modifier));
    }

    public void sendMouseButtonDown(byte button, float x, float y) {
        send("mouse down " + button + " " + x + " " + y);
    }

    public void sendMouseButtonUp(byte button, float x, float y) {
        send("mouse up " + button + " " + x + " " + y);
    }

    public void sendMouseButtons(byte scrollClicks) {
        send("mouse scroll " + scrollClicks);
    }

    public void sendMousePosition(float x, float y, int type, boolean relative, float deltaX, float deltaY) {
        send("mouse position " + (int) x + " " + (int) y + " " + type + " " + relative + " " + deltaX + " " + deltaY);
    }

    public void sendMouseMove(float x, float y, int type, boolean relative) {
        send("mouse move " + (int) x + " " + (int) y + " " + type + " " + relative);
    }

    public void sendRelativeMouseMove(float deltaX, float deltaY) {
        send("mouse relative " + deltaX + " " + deltaY);
    }

    public void sendScroll(int type, int character) {
        send("char " + type + " " + character);
    }

    public void sendAbsoluteMouse(short command, int a, int b, int c, int d) {
        send("command " + command + " " + a + " " + b + " " + c + " " + d);
    }
}
