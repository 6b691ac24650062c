/*
 * Tracks network loss and recovery through a singleton that holds a list of AppStateObserver
 * listeners. registerNetworkCallback requests ConnectivityManager callbacks, but only on Android N
 * and later and only when both network-state permissions are granted. A loss records its time and
 * sets the disconnected flag. A later availability is handled on the main thread and notifies each
 * listener with NetUtil's network state once more than a second has passed since the loss.
 * markDisconnected sets the same flag from outside, and adding or removing listeners does nothing
 * while a permission is missing.
 */
package com.lornelia.cloud.receiver;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;

import com.lornelia.base.components.AppInfo;
import com.fennevia.util.Logger;
import com.fennevia.util.NetUtil;

import java.util.concurrent.CopyOnWriteArrayList;

public class NetworkChangeManager implements NetworkListener {

    /**
     * The holder class loads on the first getInstance call, so the instance is created lazily, and
     * JVM class initialization makes that creation thread-safe.
     */
    public static class InstanceHolder {
        private static final NetworkChangeManager INSTANCE = new NetworkChangeManager();
    }

    public static NetworkChangeManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Set by a loss or by markDisconnected, and cleared only after a recovery has been reported;
     * while it is false, onAvailable reports nothing.
     */
    private boolean disconnected = false;
    private long lastLostTime; // 上次丢失网络时间
    private long lastAvailableTime; // 上次可用网络时间
    // 设置合理的最小间隔
    private long minIntervalMs = 1000; // 1秒
    private Handler mainHandler = new Handler(Looper.getMainLooper());


    private String accessNetworkStatePermission = Manifest.permission.ACCESS_NETWORK_STATE; //获取网络状态
    private String accessWifiStatePermission = Manifest.permission.ACCESS_WIFI_STATE;
    private CopyOnWriteArrayList<AppStateObserver> listeners;
    private ConnectivityManager connectivityManager;


    /**
     * Returns true at the first denied permission and false only when every given one is granted,
     * so an empty argument list counts as not missing.
     */
    public boolean hasMissingPermissions(String... permission) {
        boolean isMissingPermission = true;
        for (String perm : permission) {
            int permissionState;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                permissionState = ContextCompat.checkSelfPermission(AppInfo.getContext(), perm);
            } else {
                permissionState = PermissionChecker.checkSelfPermission(AppInfo.getContext(), perm);
            }
            if (permissionState == PackageManager.PERMISSION_DENIED) {
                return isMissingPermission;
            }
        }
        isMissingPermission = false;
        return isMissingPermission;
    }

    public void registerNetworkCallback() {
        if (hasMissingPermissions(accessNetworkStatePermission, accessWifiStatePermission)) {
            Logger.debug("cz_tag", "无网络变化权限");
            return;
        }

        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
        }
        // Below API N this method registers nothing, so no change is reported from here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connectivityManager = (ConnectivityManager) AppInfo.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                connectivityManager.requestNetwork(new NetworkRequest.Builder().build(), new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        super.onAvailable(network);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Example with the one-second minimum: a loss at 10000 ms and
                                // availability at 10600 ms gives 600, so nothing is reported and
                                // disconnected stays true. A later availability at 11500 ms gives
                                // 1500, which notifies listeners and then clears the flag.
                                if (disconnected) {
                                    lastAvailableTime = System.currentTimeMillis();
                                    // 检测到网络恢复，检查两次间隔时间
                                    if (Math.abs(lastAvailableTime - lastLostTime) > minIntervalMs) {
                                        notifyListeners(NetUtil.getNetworkState(AppInfo.getContext()));
                                        disconnected = false;
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onLost(Network network) {
                        super.onLost(network);
                        // Runs on the callback's thread without posting, and records the loss time
                        // that onAvailable compares against.
                        lastLostTime = System.currentTimeMillis();
                        disconnected = true;
                    }
                });
            }
        }
    }

    @Override
    public void addListener(AppStateObserver listener) {
        if (hasMissingPermissions(accessNetworkStatePermission, accessWifiStatePermission)) {
            return;
        }
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
        }
        // Duplicates are ignored, and the copy-on-write list lets notifyListeners iterate while
        // listeners are added or removed.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(AppStateObserver listener) {
        if (hasMissingPermissions(accessNetworkStatePermission, accessWifiStatePermission)) {
            return;
        }
        if (listeners != null && !listeners.isEmpty()) {
            listeners.remove(listener);
        }
    }

    @Override
    public void notifyListeners(int networkState) {
        // Iterates a snapshot of the copy-on-write list, so a listener that removes itself during
        // onDataRefresh does not disturb the loop.
        for (AppStateObserver listener : listeners) {
            listener.onDataRefresh(networkState);
        }
    }


    /**
     * 标记断网状态
     */
    public void markDisconnected(int networkState) {
        // Only -1 sets the flag; any other state leaves it unchanged, so this method never clears
        // it.
        if (networkState == -1) {  // 断网状态
            disconnected = true;
        }
    }


}
