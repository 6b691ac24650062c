/*
 * Bridges OkHttp websocket callbacks to registered observers. Subclasses turn each text or binary
 * message, and each close or failure, into a map. dispatch posts a non-empty map to the main
 * thread, where each observer registered for all events (-1) or for EVENT_MESSAGE gets preRefresh
 * and then refresh. Observers are keyed by tag in two parallel maps guarded by the instance lock,
 * so registering a tag again replaces its observer and its event.
 */
package com.lornelia.base.communication.websocket;

import android.os.Handler;
import android.os.Looper;

import com.lornelia.base.io.data.BackgroundDataObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * websocket 的处理桩: 子类把收到的消息解析成按类型存放的 map, 这里在主线程把它交给登记的界面.
 * 没有界面登记 (getListenerSize 为 0) 即应用在后台.
 */
public abstract class AbstractWebSocketHandleStub extends WebSocketListener {
    /** 交给界面的事件: 收到消息. */
    public static final int EVENT_MESSAGE = 2;
    /** 关闭时 OkHttp 没有给出关闭码 (连接失败). */
    private static final int CODE_ABNORMAL = 1006;

    /**
     * Has the same keys as observers; both maps change together under the lock, so dispatch can
     * read each tag's event filter.
     */
    private final Map<Object, Integer> events = new LinkedHashMap<>();
    private final Map<Object, BackgroundDataObserver> observers = new LinkedHashMap<>();
    /**
     * Bound to the main looper, so observers run on the UI thread rather than on the thread that
     * delivers the socket callbacks.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void handleConnect(WebSocket webSocket, Response response) {
    }

    public abstract HashMap<String, Object> preProcessMessage(String message);

    public abstract HashMap<String, Object> preProcessMessage(ByteString message);

    /**
     * Its map is delivered as EVENT_MESSAGE, the same as any message.
     */
    public abstract HashMap<String, Object> onClseInBackground(int code);

    /**
     * @param event 只接收这个事件, -1 为全部
     */
    public synchronized void addObserver(Object tag, BackgroundDataObserver observer, int event) {
        observers.put(tag, observer);
        events.put(tag, event);
    }

    public synchronized void removeObserver(Object tag) {
        observers.remove(tag);
        events.remove(tag);
    }

    public synchronized int getListenerSize() {
        return observers.size();
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        handleConnect(webSocket, response);
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        dispatch(preProcessMessage(text));
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        dispatch(preProcessMessage(bytes));
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        dispatch(onClseInBackground(code));
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        // A failure carries no close code, so 1006 (abnormal closure) stands in for one.
        dispatch(onClseInBackground(CODE_ABNORMAL));
    }

    private void dispatch(final HashMap<String, Object> data) {
        // A null or empty map from a subclass is dropped, so returning null is how a subclass
        // skips a message.
        if (data == null || data.isEmpty()) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Targets are copied under the lock and called outside it, so an observer may add
                // or remove observers inside refresh, and the change takes effect from the next
                // dispatch.
                List<BackgroundDataObserver> targets = new ArrayList<>();
                synchronized (AbstractWebSocketHandleStub.this) {
                    for (Map.Entry<Object, BackgroundDataObserver> entry : observers.entrySet()) {
                        // An observer registered for any other event value gets nothing from this
                        // class.
                        int event = events.get(entry.getKey());
                        if (event == -1 || event == EVENT_MESSAGE) {
                            targets.add(entry.getValue());
                        }
                    }
                }
                for (BackgroundDataObserver observer : targets) {
                    // For each observer, preRefresh comes before refresh, and the same map
                    // instance is shared by every observer.
                    observer.preRefresh(EVENT_MESSAGE);
                    observer.refresh(EVENT_MESSAGE, data);
                }
            }
        });
    }
}
