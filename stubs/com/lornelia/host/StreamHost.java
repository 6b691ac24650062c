// Stand-in for the remote game-streaming host: two loopback UDP ports, control and mouse. It
// accepts the stand-in ENet handshake on both, records every text line sent on the control port
// (keys, mouse events, commands), and answers each mouse-stream ping with an empty cursor packet.
// Its notices to the client (notice()) go back on the control port, one text line each, as the
// real host's session notices do; a mouse-mode command (11) is answered with the mode it set.
package com.lornelia.host;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class StreamHost {
    private final List<String> received = new ArrayList<>();
    private DatagramSocket control;
    private DatagramSocket mouse;
    private volatile SocketAddress client;

    public void start() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        control = new DatagramSocket(new InetSocketAddress(loopback, 0));
        mouse = new DatagramSocket(new InetSocketAddress(loopback, 0));
        serve(control, false);
        serve(mouse, true);
    }

    public String getAddress() {
        return control.getLocalAddress().getHostAddress();
    }

    public int getControlPort() {
        return control.getLocalPort();
    }

    public int getMousePort() {
        return mouse.getLocalPort();
    }

    /**
     * Every line received on the control port so far, oldest first.
     */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /**
     * Sends the connected client a notice: "message TYPE VALUE" (1 countdown seconds, 2 recharge,
     * 3 consumption, 4 balance), "poor", "delay MS", "discount 0|1 TEXT" (1: about to end),
     * "mouse true|false" (relative mode) or "end CODE" (the host ends the session).
     */
    public void notice(String line) throws IOException {
        byte[] data = line.getBytes(Charset.forName("UTF-8"));
        control.send(new DatagramPacket(data, data.length, client));
    }

    public void stop() {
        control.close();
        mouse.close();
    }

    private void serve(final DatagramSocket socket, final boolean cursor) {
        Thread thread = new Thread("StreamHost " + socket.getLocalPort()) {
            @Override
            public void run() {
                byte[] buffer = new byte[4096];
                while (!socket.isClosed()) {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    try {
                        socket.receive(packet);
                        // One byte 'C' answered with 'A' takes the place of the handshake here;
                        // real ENet connects with binary CONNECT and VERIFY_CONNECT commands,
                        // which this host neither sends nor reads.
                        if (packet.getLength() == 1 && buffer[0] == 'C') {
                            if (!cursor) {
                                client = packet.getSocketAddress();
                            }
                            reply(socket, packet, new byte[]{'A'});
                        } else if (cursor) {
                            // type 1, position, size, reserved, payload length 0: no cursor image
                            reply(socket, packet, new byte[13]);
                        } else {
                            String line = new String(buffer, 0, packet.getLength(), Charset.forName("UTF-8"));
                            synchronized (received) {
                                received.add(line);
                            }
                            if (line.startsWith("command 11 ")) {
                                notice("mouse " + line.startsWith("command 11 3 "));
                            }
                        }
                    } catch (SocketException e) {
                        return;
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    private static void reply(DatagramSocket socket, DatagramPacket to, byte[] data) throws IOException {
        socket.send(new DatagramPacket(data, data.length, to.getSocketAddress()));
    }
}
