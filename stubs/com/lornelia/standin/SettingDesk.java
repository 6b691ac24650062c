// Stand-in backend (see Backend): the settings screen's paths (api user_settings, set_speed_mode, set_queue_assist,
// service/list_inuse_service, user/list_idc and set_idc; stat log/root_switch and log/sampling_network, all signed).
// The speed mode is the member's own (Accounts, also read at login); the IDCs are three lines, each a loopback UDP
// "speed port" that takes the stand-in ENet handshake and echoes each delay probe after its line's own lag (10, 20,
// 30 ms), so the app's own ENet ping measures a real round trip. A member uses a cloud PC only once a test's or run's own use() says so.
package com.lornelia.standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.lornelia.standin.Backend.number;
import static com.lornelia.standin.Backend.reply;

public class SettingDesk {
    private static final String API = "api.example";
    private static final String USER = "api/index.php/user/";
    static final int NO_USER = 10001;
    static final int NO_IDC = 10013;
    private static final String[] IDCS = {"华东一区", "华南一区", "华北一区"};

    private final Accounts accounts;
    /** one speed port per IDC line */
    private final DatagramSocket[] speedPorts = new DatagramSocket[IDCS.length];
    /** user name to the id of the IDC chosen; the first IDC until one is set */
    private final Map<String, String> idcs = new HashMap<>();
    private final Map<String, Integer> queueAssist = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> inUse = new HashMap<>();
    private final List<Map<String, String>> rootReports = new ArrayList<>();
    private final List<Map<String, String>> samplings = new ArrayList<>();

    SettingDesk(Backend backend, Accounts accounts) {
        this.accounts = accounts;
        try {
            for (int i = 0; i < IDCS.length; i++) {
                speedPorts[i] = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
                echo(speedPorts[i], 10 * (i + 1));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        backend.routeSigned(API, USER + "user_settings", this::settings);
        backend.routeSigned(API, USER + "set_speed_mode", this::setSpeedMode);
        backend.routeSigned(API, USER + "set_queue_assist", this::setQueueAssist);
        backend.routeSigned(API, USER + "list_idc", this::idcList);
        backend.routeSigned(API, USER + "set_idc", this::setIdc);
        backend.routeSigned(API, "api/index.php/service/list_inuse_service", this::inUse);
        backend.routeSigned("stat.example", "log/root_switch", form -> record(rootReports, form));
        backend.routeSigned("stat.example", "log/sampling_network", form -> record(samplings, form));
    }

    /** The member uses a cloud PC of this product now (as a connect hands one out). */
    public synchronized void use(String uname, String productCode, String productName, String title) {
        Map<String, Object> service = new LinkedHashMap<>();
        service.put("testip", speedPorts[0].getLocalAddress().getHostAddress());
        service.put("speedport", String.valueOf(speedPorts[0].getLocalPort()));
        service.put("productcode", productCode);
        service.put("productName", productName);
        service.put("title", title);
        service.put("resid", String.valueOf(inUse.size() + 1));
        inUse.computeIfAbsent(uname, k -> new ArrayList<>()).add(service);
    }

    /** The member's choice of IDC: 1 manual, 2 (or 0, never set) automatic. */
    public synchronized int speedMode(String uname) {
        return accounts.find(uname).speedMode;
    }

    public synchronized boolean assisted(String uname) {
        return queueAssist.getOrDefault(uname, 0) == 1;
    }

    /** The IDC id the member has chosen. */
    public synchronized String idc(String uname) {
        return idcs.getOrDefault(uname, "1");
    }

    /** Every sampling upload and root switch report so far, oldest first. */
    public synchronized List<Map<String, String>> samplings() {
        return new ArrayList<>(samplings);
    }

    public synchronized List<Map<String, String>> rootReports() {
        return new ArrayList<>(rootReports);
    }

    void stop() {
        for (DatagramSocket speedPort : speedPorts) {
            speedPort.close();
        }
    }

    private synchronized Object settings(Map<String, String> form) {
        Accounts.User user = accounts.find(form.get("uname"));
        if (user == null) {
            return reply(false, NO_USER, "用户不存在", null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("speed_mode", user.speedMode);
        data.put("show_root", true);
        data.put("queue_assist", queueAssist.getOrDefault(user.phone, 0));
        return reply(true, 10000, "", data);
    }

    /** "1" manual, "2" automatic choice of the IDC. */
    private synchronized Object setSpeedMode(Map<String, String> form) {
        Accounts.User user = accounts.find(form.get("uname"));
        if (user == null || !"1".equals(form.get("speed_mode")) && !"2".equals(form.get("speed_mode"))) {
            return reply(false, NO_USER, "设置失败", null);
        }
        user.speedMode = Integer.parseInt(form.get("speed_mode"));
        return reply(true, 10000, "设置成功", null);
    }

    private synchronized Object setQueueAssist(Map<String, String> form) {
        if (accounts.find(form.get("uname")) == null) {
            return reply(false, NO_USER, "用户不存在", null);
        }
        queueAssist.put(form.get("uname"), "1".equals(form.get("queue_assist")) ? 1 : 0);
        return reply(true, 10000, "设置成功", null);
    }

    private synchronized Object idcList(Map<String, String> form) {
        if (accounts.find(form.get("uname")) == null) {
            return reply(false, NO_USER, "用户不存在", null);
        }
        List<Map<String, Object>> data = new ArrayList<>();
        for (int i = 0; i < IDCS.length; i++) {
            Map<String, Object> idc = new LinkedHashMap<>();
            idc.put("id", String.valueOf(i + 1));
            idc.put("ip", speedPorts[i].getLocalAddress().getHostAddress());
            idc.put("port", String.valueOf(speedPorts[i].getLocalPort()));
            idc.put("title", IDCS[i]);
            idc.put("queue_num", "0");
            idc.put("is_default", idc(form.get("uname")).equals(idc.get("id")));
            data.add(idc);
        }
        Map<String, Object> level = new LinkedHashMap<>();
        level.put("excellent", 50);
        level.put("medium", 100);
        level.put("inferior", 200);
        Map<String, Object> extra = new LinkedHashMap<>();
        extra.put("delay_param", level);
        extra.put("netWork_param", level);
        extra.put("max_idc", IDCS.length);
        extra.put("explainCon", "延迟越低，画面越流畅");
        Map<String, Object> answer = reply(true, 10000, "", data);
        answer.put("extra", extra);
        return answer;
    }

    private synchronized Object setIdc(Map<String, String> form) {
        int id = number(form.get("idc_id"), -1);
        if (accounts.find(form.get("uname")) == null || id < 1 || id > IDCS.length) {
            return reply(false, NO_IDC, "切换失败", null);
        }
        idcs.put(form.get("uname"), String.valueOf(id));
        return reply(true, 10000, "切换成功", null);
    }

    private synchronized Object inUse(Map<String, String> form) {
        if (accounts.find(form.get("uname")) == null) {
            return reply(false, NO_USER, "用户不存在", null);
        }
        return reply(true, 10000, "", inUse.getOrDefault(form.get("uname"), new ArrayList<>()));
    }

    private synchronized Object record(List<Map<String, String>> list, Map<String, String> form) {
        list.add(form);
        return reply(true, 10000, "", null);
    }

    /** A speed port: the ENet handshake ('C' answered by 'A'), then every probe sent back after the lag. */
    private static void echo(final DatagramSocket speedPort, final long lagMs) {
        Thread thread = new Thread("SettingDesk speed port " + lagMs) {
            @Override
            public void run() {
                byte[] buffer = new byte[256];
                while (!speedPort.isClosed()) {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    try {
                        speedPort.receive(packet);
                        // The handshake here is a single byte 'C' answered by a single byte 'A'.
                        // Real ENet differs: its connect is a full protocol command, answered by a
                        // verify-connect command that the client then acknowledges.
                        boolean connect = packet.getLength() == 1 && buffer[0] == 'C';
                        Thread.sleep(connect ? 0 : lagMs);
                        speedPort.send(new DatagramPacket(connect ? new byte[]{'A'} : buffer, connect ? 1 : packet.getLength(),
                                packet.getSocketAddress()));
                    } catch (IOException | InterruptedException e) {
                        return;
                    }
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
    }
}
