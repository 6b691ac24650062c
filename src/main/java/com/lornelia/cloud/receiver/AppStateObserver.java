package com.lornelia.cloud.receiver;

/**
 * Told by NetworkChangeManager when the network state changes, so a screen can refresh its data.
 */
public interface AppStateObserver {

    /**
     * state is the value handed to NetworkListener.notifyListeners.
     */
    void onDataRefresh(int state);
}
