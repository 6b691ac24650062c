// Stand-in for Netease's network diagnosis (com.netease.LDNetDiagnoService). A traceroute needs
// raw ICMP probes, which this stand-in does not send: the diagnosis reports, line by line on the
// main thread, the target, the local network type and the device's addresses, and says that no
// route was traced; the finished log holds all lines.
package com.netease.LDNetDiagnoService;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LDNetDiagnoService {
    private final Context context;
    private final String target;
    private final LDNetDiagnoListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean stopped;

    public LDNetDiagnoService(Context context, String target, LDNetDiagnoListener listener) {
        this.context = context;
        this.target = target;
        this.listener = listener;
    }

    /** The stand-in traces no route either way. */
    public void setIfUseJNICTrace(boolean useJniTrace) {
    }

    public void execute() {
        final List<String> lines = new ArrayList<>();
        lines.add("诊断目标: " + target);
        if (context != null) lines.add("当前网络类型: " + LDNetUtil.getNetWorkType(context));
        lines.add("本机地址: " + localAddresses());
        lines.add("路由追踪: 未执行(诊断替身不发送探测包)");
        final StringBuilder log = new StringBuilder();
        for (final String line : lines) {
            log.append(line).append('\n');
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!stopped) listener.OnNetDiagnoUpdated(line + "\n");
                }
            });
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!stopped) listener.OnNetDiagnoFinished(log.toString());
            }
        });
    }

    public void stopNetDialogsis() {
        stopped = true;
    }

    private static String localAddresses() {
        List<String> addresses = new ArrayList<>();
        try {
            for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nic.getInetAddresses())) {
                    if (!address.isLoopbackAddress()) addresses.add(address.getHostAddress());
                }
            }
        } catch (Exception e) {
            // no interfaces to list
        }
        return addresses.isEmpty() ? "无" : addresses.toString();
    }
}
