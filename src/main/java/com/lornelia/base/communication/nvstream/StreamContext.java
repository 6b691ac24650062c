package com.lornelia.base.communication.nvstream;

import java.net.InetAddress;

/**
 * State one streaming session shares between the connection and its streams.
 */
public class StreamContext {
    /**
     * Receives this session's stage and notice callbacks; null until assigned.
     */
    public ConnectionListener connListener;
    public InetAddress serverAddress;
    public int mousePort;
    public String sessionId;
    public boolean connected;
}
