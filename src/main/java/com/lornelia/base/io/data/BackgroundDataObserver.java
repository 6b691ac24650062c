package com.lornelia.base.io.data;

import java.util.HashMap;

/**
 * 接收后台数据 (websocket 推送) 的界面: 先 preRefresh, 再 refresh 拿到按消息类型存放的数据. 在主线程调用.
 */
public interface BackgroundDataObserver {
    void preRefresh(int event);

    /**
     * Follows preRefresh with the same event. data is keyed by message type.
     */
    void refresh(int event, HashMap<String, Object> data);
}
