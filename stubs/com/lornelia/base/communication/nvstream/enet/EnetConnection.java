// Stand-in for the native ENet transport of the streaming protocol: plain UDP datagrams, one
// packet per datagram, with a one-byte connect handshake that the stand-in host answers.
package com.lornelia.base.communication.nvstream.enet;

import com.lornelia.base.communication.nvstream.exception.StreamException;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;

public class EnetConnection {
    public static final byte CONNECT = 'C';
    public static final byte ACCEPT = 'A';

    private final DatagramSocket socket;

    private EnetConnection(DatagramSocket socket) {
        this.socket = socket;
    }

    public static EnetConnection connect(String host, int port, int timeout) throws IOException {
        DatagramSocket socket = new DatagramSocket();
        try {
            socket.connect(new InetSocketAddress(host, port));
            EnetConnection connection = new EnetConnection(socket);
            connection.send(new byte[]{CONNECT}, 1);
            ByteBuffer reply = connection.readPacket(16, timeout);
            if (reply.array().length == 0 || reply.array()[0] != ACCEPT) {
                throw new StreamException(StreamException.CONNECTION_FAILED);
            }
            return connection;
        } catch (IOException e) {
            socket.close();
            throw e instanceof StreamException ? e : new StreamException(StreamException.CONNECTION_FAILED);
        }
    }

    /**
     * Waits up to timeout ms for one packet of at most maxSize bytes.
     */
    public ByteBuffer readPacket(int maxSize, int timeout) throws IOException {
        byte[] buffer = new byte[maxSize];
        DatagramPacket packet = new DatagramPacket(buffer, maxSize);
        try {
            socket.setSoTimeout(timeout);
            socket.receive(packet);
        } catch (SocketTimeoutException e) {
            throw new StreamException(StreamException.RECEIVE_FAILED);
        }
        byte[] data = new byte[packet.getLength()];
        System.arraycopy(buffer, 0, data, 0, data.length);
        return ByteBuffer.wrap(data);
    }

    /**
     * Sends the bytes from the start of the buffer up to its limit.
     */
    public void writePacket(ByteBuffer buffer) throws IOException {
        send(buffer.array(), buffer.limit());
    }

    private void send(byte[] data, int length) throws IOException {
        try {
            socket.send(new DatagramPacket(data, length));
        } catch (IOException e) {
            throw new StreamException(StreamException.SEND_FAILED);
        }
    }

    /**
     * ENet services its socket here; datagrams need no servicing.
     */
    public void pumpSocket() {
    }

    public void close() {
        socket.close();
    }
}
