package com.lornelia.cloud.receiver;

/**
 * Keeps the screens that want to hear of network changes, and tells them the new state.
 */
public interface NetworkListener {

    /**
     * Remove an observer when its screen goes away, or it keeps being notified.
     */
    void addListener(AppStateObserver listener);

    void removeListener(AppStateObserver listener);

    void notifyListeners(int networkState);
}
