// Stand-in for the app's push server behind ws://swl.example:9092/ws (WebSocketHelper), part of the backend
// stand-in. It holds the port that the app uses as its HTTP proxy, in front of the Backend's HTTP server: a request
// that asks for a websocket upgrade is answered here (RFC 6455: the handshake, the client's masked text frames,
// ping and close), a CONNECT gets a TLS end (WechatDesk), every other connection is relayed byte for byte to the
// HTTP server. A connection belongs to the user named by its "uname" query parameter and by the uname its get_online
// messages carry; each get_online is answered with get_online. A test or a desk sends a JSON message to a user with
// push(user, json); what a user sent (acknowledgements, keep-alives) is kept in received(user).
package com.lornelia.standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLSocket;

/**
 * Each accepted loopback connection gets its own daemon thread, which reads the request head up to
 * the first blank line and hands the socket to one of three handlers. start() must run after
 * construction before anything is accepted, and stop() closes the listening socket and every
 * socket still tracked. The accept thread, the connection threads and callers of push() and
 * received() share the sockets and peers lists, which are copy-on-write, so each loop over them
 * sees a snapshot. Each Peer's send is synchronized, so frames written through it on one
 * connection, such as a push and a get_online answer, never interleave.
 */
public class PushServer {
    private static final String ACCEPT_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    private final ServerSocket front;
    private final int httpPort;
    private final List<Socket> sockets = new CopyOnWriteArrayList<>();
    private final List<Peer> peers = new CopyOnWriteArrayList<>();

    /** One websocket connection: the users it speaks for and what they sent. */
    private static class Peer {
        final Set<String> users = ConcurrentHashMap.newKeySet();
        final List<String> received = new CopyOnWriteArrayList<>();
        final OutputStream out;

        Peer(OutputStream out) {
            this.out = out;
        }

        synchronized void send(int opcode, byte[] payload) throws IOException {
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            frame.write(0x80 | opcode);
            if (payload.length < 126) {
                frame.write(payload.length);
            } else if (payload.length < 65536) {
                frame.write(126);
                frame.write(payload.length >> 8);
                frame.write(payload.length);
            } else {
                frame.write(127);
                for (int shift = 56; shift >= 0; shift -= 8) {
                    frame.write((int) ((long) payload.length >> shift));
                }
            }
            frame.write(payload);
            out.write(frame.toByteArray());
            out.flush();
        }
    }

    PushServer(int port, int httpPort) throws IOException {
        front = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        this.httpPort = httpPort;
    }

    int port() {
        return front.getLocalPort();
    }

    void start() {
        Thread acceptor = new Thread(() -> {
            while (!front.isClosed()) {
                try {
                    Socket socket = front.accept();
                    sockets.add(socket);
                    Thread serve = new Thread(() -> serve(socket), "push-conn");
                    serve.setDaemon(true);
                    serve.start();
                } catch (IOException closed) {
                    return;
                }
            }
        }, "push-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    void stop() {
        close(front);
        for (Socket socket : sockets) {
            close(socket);
        }
    }

    /** Sends one text message to every connection of the user, waiting up to 5 s for one; answers how many got it. */
    public int push(String user, String json) {
        long until = System.currentTimeMillis() + 5000;
        int sent = 0;
        while (sent == 0 && System.currentTimeMillis() < until) {
            for (Peer peer : peers) {
                if (peer.users.contains(user)) {
                    try {
                        peer.send(1, json.getBytes(StandardCharsets.UTF_8));
                        sent++;
                    } catch (IOException gone) {
                        peers.remove(peer);
                    }
                }
            }
            if (sent == 0) {
                pause();
            }
        }
        Backend.log("push to " + user + " (" + sent + "): " + json);
        return sent;
    }

    /** The text messages the user's connections sent, oldest first. */
    public List<String> received(String user) {
        List<String> all = new ArrayList<>();
        for (Peer peer : peers) {
            if (peer.users.contains(user)) {
                all.addAll(peer.received);
            }
        }
        return all;
    }

    private void serve(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            String head = readHead(in);
            if (head.startsWith("CONNECT ")) {
                tunnel(socket);
            } else if (head.toLowerCase(Locale.ROOT).contains("upgrade: websocket")) {
                websocket(socket, in, head);
            } else {
                relay(socket, in, head);
            }
        } catch (IOException | RuntimeException ended) {
            // the peer went away
        } finally {
            close(socket);
            sockets.remove(socket);
        }
    }

    /** A CONNECT tunnel (HTTPS to api.weixin.qq.com): TLS ends here with WechatDesk's key, then HTTP is relayed. */
    private void tunnel(Socket socket) throws IOException {
        socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
        SSLSocket tls;
        try {
            tls = (SSLSocket) WechatDesk.tls().getSocketFactory().createSocket(socket, null, socket.getPort(), true);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        tls.setUseClientMode(false);
        DataInputStream in = new DataInputStream(tls.getInputStream());
        relay(tls, in, readHead(in));
    }

    private void relay(Socket socket, InputStream in, String head) throws IOException {
        try (Socket http = new Socket(InetAddress.getByName("127.0.0.1"), httpPort)) {
            sockets.add(http);
            Thread back = new Thread(() -> {
                try {
                    copy(http.getInputStream(), socket.getOutputStream());
                } catch (IOException ended) {
                    // either side closed
                } finally {
                    close(socket);
                }
            }, "push-relay");
            back.setDaemon(true);
            back.start();
            OutputStream toHttp = http.getOutputStream();
            toHttp.write(head.getBytes(StandardCharsets.ISO_8859_1));
            copy(in, toHttp);
        } finally {
            sockets.remove(socket);
        }
    }

    private void websocket(Socket socket, DataInputStream in, String head) throws IOException {
        String[] lines = head.split("\r\n");
        String key = null;
        for (String line : lines) {
            if (line.toLowerCase(Locale.ROOT).startsWith("sec-websocket-key:")) {
                key = line.substring(line.indexOf(':') + 1).trim();
            }
        }
        Peer peer = new Peer(socket.getOutputStream());
        String uname = Backend.parse(URI.create(lines[0].split(" ")[1]).getRawQuery()).get("uname");
        if (uname != null) {
            peer.users.add(uname);
        }
        String accept;
        try {
            accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + ACCEPT_GUID).getBytes(StandardCharsets.ISO_8859_1)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        peer.out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        peer.out.flush();
        peers.add(peer);
        Backend.log("websocket open for " + peer.users);
        try {
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            while (true) {
                int first = in.readUnsignedByte();
                int second = in.readUnsignedByte();
                int opcode = first & 0x0F;
                long length = second & 0x7F;
                if (length >= 126) {
                    int bytes = length == 126 ? 2 : 8;
                    length = 0;
                    for (int i = 0; i < bytes; i++) {
                        length = (length << 8) | in.readUnsignedByte();
                    }
                }
                byte[] mask = new byte[4];
                // With the mask bit clear, no mask bytes are read and the XOR below leaves the
                // payload unchanged, so this stub accepts an unmasked client frame. RFC 6455
                // instead has a server close the connection when a client frame is unmasked.
                if ((second & 0x80) != 0) {
                    in.readFully(mask);
                }
                byte[] payload = new byte[(int) length];
                in.readFully(payload);
                for (int i = 0; i < payload.length; i++) {
                    payload[i] ^= mask[i % 4];
                }
                if (opcode == 8) {
                    peer.send(8, payload);
                    return;
                } else if (opcode == 9) {
                    peer.send(10, payload);
                } else if (opcode <= 2) {
                    message.write(payload);
                    if ((first & 0x80) != 0) {
                        text(peer, new String(message.toByteArray(), StandardCharsets.UTF_8));
                        message.reset();
                    }
                }
            }
        } finally {
            peers.remove(peer);
        }
    }

    /** Keeps the message; a get_online names the connection's user and is answered. */
    private void text(Peer peer, String text) throws IOException {
        peer.received.add(text);
        JsonObject json = new JsonParser().parse(text).getAsJsonObject();
        if ("get_online".equals(json.has("type") ? json.get("type").getAsString() : null)) {
            JsonObject data = json.getAsJsonObject("data");
            JsonObject params = data == null ? null : data.getAsJsonObject("params");
            if (params != null && params.has("uname") && !params.get("uname").getAsString().isEmpty()) {
                peer.users.add(params.get("uname").getAsString());
            }
            peer.send(1, "{\"type\":\"get_online\",\"data\":{}}".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String readHead(DataInputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int matched = 0;
        while (matched < 4) {
            int b = in.readUnsignedByte();
            head.write(b);
            matched = (b == (matched % 2 == 0 ? '\r' : '\n')) ? matched + 1 : (b == '\r' ? 1 : 0);
        }
        return new String(head.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
            out.flush();
        }
    }

    private static void pause() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void close(java.io.Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignored) {
            // already closed
        }
    }
}
