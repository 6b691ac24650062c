/*
 * Holds the app's single OkHttp websocket. connect closes any current socket, then opens a new one
 * to the url with the handle stub as listener; send and disConnect act only on the current socket.
 * connect does nothing until setWebSocketHandleStub has been called.
 */
package com.lornelia.base.communication.websocket;

import com.lornelia.gamestream.core.utils.GSLog;

import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;

/**
 * 应用唯一的 websocket 连接 (OkHttp). 处理桩由应用启动时设置; 没有处理桩时不连接.
 */
public class WebSocketClientWrapper {
    private static final WebSocketClientWrapper INSTANCE = new WebSocketClientWrapper();

    private AbstractWebSocketHandleStub handleStub;
    private OkHttpClient client;
    private WebSocket webSocket;

    public static WebSocketClientWrapper getInstance() {
        return INSTANCE;
    }

    public void setWebSocketHandleStub(AbstractWebSocketHandleStub handleStub) {
        this.handleStub = handleStub;
    }

    public AbstractWebSocketHandleStub getWebSocketHandleStub() {
        return handleStub;
    }

    /** 已有连接时先关掉, 保证只有一条. */
    public synchronized void connect(String url) {
        if (handleStub == null) {
            return;
        }
        disConnect();
        if (client == null) {
            // The client is built once and reused across reconnects; outside debug mode it
            // bypasses proxy settings.
            OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(15L, TimeUnit.SECONDS);
            if (!GSLog.mIsDebug) {
                builder.proxy(Proxy.NO_PROXY);
            }
            client = builder.build();
        }
        webSocket = client.newWebSocket(new Request.Builder().url(url).build(), handleStub);
    }

    public synchronized void disConnect() {
        if (webSocket != null) {
            // 1000 is a normal closure. Clearing the field makes send a no-op until the next
            // connect.
            webSocket.close(1000, null);
            webSocket = null;
        }
    }

    public synchronized void send(String text) {
        if (webSocket != null) {
            webSocket.send(text);
        }
    }
}
