// Stand-in backend (see Backend): the cloud PC products and their connect paths, from in-memory services. Each
// product has one cloud PC; a connect that gets it opens a SessionDesk session whose stream points at the stand-in
// streaming host (com.lornelia.host.StreamHost, on this machine's loopback), and a connect that finds it taken is
// offered the queue. The queue moves on when a session ends, a place is left or a reservation is refused: the
// waiting users get their new place ("queueing_order") and the first one the free PC ("push_single_queueing") over
// the PushServer. Nothing is paid: the free experience (PRODUCT119) connects, a paid product needs cloud beans
// (SessionDesk.credit, a test's own call) and answers the charge status 109 without them; the members-only product
// answers "no authority" to a member without VIP. A restarted PC is back 2 s later ("push_single_restart_finish").
// The IDC list, IDC choice and queue assist are SettingDesk's; the first IDC the app tests well is the user's. A
// test's own take()/leave() stand for other users connecting and leaving. PRODUCT80's PC is reached over RDP
// (service type 1, pcode "dlvoi"): its connect hands the app the PC's address, RDP port and a login for the
// remote-desktop client.
package com.lornelia.standin;

import com.lornelia.host.StreamHost;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static com.lornelia.standin.Backend.reply;

public class ServiceDesk {
    private static final String API = "api.example";
    private static final String WAP = "wap.example";
    private static final String ALL_LIST = "api/apk/get_allList.php?op_type=";
    private static final String IDC_ID = "1";
    /** How long a restart takes. */
    private static final int RESTART_MS = 2000;

    /** A product: one cloud PC, free or paid, members-only or not, and what its second button does (mode). */
    static class Product {
        final String code;
        final String name;
        final boolean free;
        final boolean vipOnly;
        /** 0: release the PC; 1: switch its system. */
        final int mode;
        /** How the PC is reached: "dlflow" streams from the stand-in host, an RDP pcode by the remote-desktop client. */
        String pcode = "dlflow";
        final List<String> queue = new ArrayList<>();

        Product(String code, String name, boolean free, boolean vipOnly, int mode) {
            this.code = code;
            this.name = name;
            this.free = free;
            this.vipOnly = vipOnly;
            this.mode = mode;
        }
    }

    /** A user's hold on a product's PC: a live session, or a reservation from the queue. */
    private static class Use {
        final Product product;
        final String user;
        final String cid;
        /** the PC's login password for the remote-desktop client */
        final String pwd = UUID.randomUUID().toString().substring(0, 8);
        SessionDesk.Session session;
        boolean restarting;

        Use(Product product, String user, String cid) {
            this.product = product;
            this.user = user;
            this.cid = cid;
        }

        boolean live() {
            return session == null || !session.ended();
        }
    }

    private final Backend backend;
    private final Map<String, Product> products = new LinkedHashMap<>();
    /** By cid (sessions) and by resource id (reservations). */
    private final Map<String, Use> uses = new LinkedHashMap<>();
    private final Map<String, String> idcs = new HashMap<>();
    private final StreamHost host = new StreamHost();
    private boolean hostStarted;
    private int next = 1;

    ServiceDesk(Backend backend) {
        this.backend = backend;
        for (Product product : new Product[]{new Product("PRODUCT119", "免费体验云电脑", true, false, 0),
                new Product("PRODUCT68", "云电脑·畅玩版", false, false, 0),
                new Product("PRODUCT70", "云电脑·双系统版", false, false, 1),
                new Product("PRODUCT71", "网游专区 标配", false, false, 0),
                new Product("PRODUCT80", "单机大作", false, false, 0),
                new Product("PRODUCT99", "云电脑·会员专享", false, true, 0)}) {
            products.put(product.code, product);
        }
        products.get("PRODUCT80").pcode = "dlvoi";
        backend.sessions.onEnd = session -> advanceAll();
        backend.sessions.onRestart = this::restarted;
    }

    /** The product's name; null for a code it doesn't have. */
    String name(String code) {
        Product product = products.get(code);
        return product == null ? null : product.name;
    }

    void register() {
        backend.routeSigned(WAP, ALL_LIST + "get_productsInfo", this::info);
        backend.routeSigned(WAP, ALL_LIST + "judge_userAstrict", this::authority);
        backend.routeEncrypted(API, "api/index.php/serverMange/user_service_status", "totalControlSecret", this::state);
        backend.routeSigned(API, "api/index.php/client/client_getIP",
                form -> reply(true, 100, "", InetAddress.getLoopbackAddress().getHostAddress()));
        backend.routeSigned(API, "api/index.php/user/get_ip", this::firstIdc);
        backend.routeSigned(API, "api/index.php/user/idc_list_check", this::checkIdc);
        backend.routeSigned(API, "api/index.php/service/connect_service_choice", this::connect);
        backend.routeSigned(API, "api/index.php/queue/insert", this::joinQueue);
        backend.routeSigned(API, "api/index.php/queue/delete", this::leaveQueue);
        backend.routeSigned(API, "api/index.php/service/connect_service_by_queue", this::useReserved);
        backend.routeSigned(API, "api/index.php/service/cancel_use_status", this::refuseReserved);
        backend.routeSigned(API, "api/index.php/serverMange/repair", this::repair);
        backend.routeSigned(API, "api/index.php/serverMange/switchSystemText",
                form -> withSession(form, "切换系统会清除系统盘中的数据，确定切换吗？"));
        backend.routeSigned(API, "api/index.php/serverMange/switchSystem", this::switchSystem);
    }

    void stop() {
        if (hostStarted) {
            host.stop();
        }
    }

    /** Another user connects to the product, as the app would: the PC if it is free, else a place in the queue. */
    public synchronized void take(String code, String user) {
        Product product = products.get(code);
        if (free(product)) {
            open(product, user);
        } else {
            product.queue.add(user);
        }
    }

    /** The user leaves the product: the session ends, or the place in the queue is given up. */
    public synchronized void leave(String code, String user) {
        Product product = products.get(code);
        product.queue.remove(user);
        for (Use use : uses.values()) {
            if (use.product == product && use.user.equals(user) && use.session != null) {
                use.session.ended = true;
            }
        }
        uses.values().removeIf(use -> use.product == product && use.user.equals(user) && use.session == null);
        advance(product);
    }

    /** The stand-in streaming host the sessions point at. */
    public StreamHost host() {
        return host;
    }

    private static String user(Map<String, String> form) {
        String uname = form.get("uname");
        return uname != null && !uname.isEmpty() ? uname : form.get("device_unique");
    }

    private Object info(Map<String, String> form) {
        Product product = products.get(form.get("product_code"));
        if (product == null) {
            return reply(false, 104, "产品不存在", null);
        }
        Map<String, Object> fun = new LinkedHashMap<>();
        fun.put("title", "在线客服");
        fun.put("click_type", "2");
        fun.put("click_url", "kefuActivity");
        Map<String, Object> game = new LinkedHashMap<>();
        game.put("g_mark", "1");
        game.put("g_name", "桌面");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("productcode", product.code);
        data.put("service_code", product.code);
        data.put("name", product.name);
        data.put("intro", product.free ? "新用户免费体验" : "按分钟消耗云豆");
        data.put("desc", "一台随时可用的云端电脑，" + (product.mode == 1 ? "可切换系统。" : "用完即可释放。"));
        data.put("pic_service_main", "http://wap.example/ad/service.png");
        data.put("pic_service_info", new ArrayList<>());
        data.put("service_type", product.vipOnly ? 2 : "dlflow".equals(product.pcode) ? 0 : 1);
        data.put("productFunc", Collections.singletonList(fun));
        data.put("gameList", Collections.singletonList(game));
        data.put("extra_configure", Collections.singletonMap("title_color", "#2A6FDB"));
        return reply(true, 100, "", data);
    }

    private Object authority(Map<String, String> form) {
        Product product = products.get(form.get("product_code"));
        if (product == null) {
            return reply(false, 104, "该产品已下架", null);
        }
        if (product.vipOnly) { // no member has VIP here: it is paid for
            return reply(false, 102, "该产品仅限会员使用，开通会员后即可连接", null);
        }
        return reply(true, 100, "", null);
    }

    private synchronized Object state(Map<String, String> form) {
        Product product = products.get(form.get("productCode"));
        if (product == null) {
            return reply(false, 104, "产品不存在", null);
        }
        Use use = useOf(product, form.get("uname"));
        Map<String, Object> state = new LinkedHashMap<>();
        state.put("status", use == null || use.session == null ? 0 : use.restarting ? 2 : 1);
        state.put("mode", product.mode);
        state.put("cid", use == null ? "" : use.cid);
        state.put("c_type", "1");
        state.put("time_slot_status", 0);
        return reply(true, 100, "", Collections.singletonList(state));
    }

    private synchronized Object firstIdc(Map<String, String> form) {
        return reply(true, 100, "", Collections.singletonMap("first_set_idc", !idcs.containsKey(form.get("uname"))));
    }

    /** The app's tested rooms, best first: the first known one is the user's room. */
    private synchronized Object checkIdc(Map<String, String> form) {
        String list = String.valueOf(form.get("idc_list"));
        if (!list.contains("\"id\":\"" + IDC_ID + "\"")) {
            return reply(true, 105, "", Collections.singletonMap("title", "当前网络下暂无可用机房，请稍后再试"));
        }
        idcs.put(form.get("uname"), IDC_ID);
        Map<String, Object> room = new LinkedHashMap<>();
        room.put("id", IDC_ID);
        room.put("title", "已为您选择：华东一区");
        return reply(true, 100, "", room);
    }

    private synchronized Object connect(Map<String, String> form) {
        String user = user(form);
        Product product = products.get(form.get("productcode"));
        Map<String, Object> data = new LinkedHashMap<>();
        if (user == null || user.isEmpty()) {
            return connectReply(102, "请先登录", data);
        }
        if (product == null) {
            return connectReply(104, "该产品已下架", data);
        }
        if ("1".equals(form.get("tourists")) && !product.free) {
            return connectReply(116, "注册后即可使用", data);
        }
        Use use = useOf(product, user);
        if (use != null && use.session != null) {
            data.put("ser_data", Collections.singletonList(meal(product, use)));
            return connectReply(100, "", data);
        }
        int place = product.queue.indexOf(user);
        if (place >= 0) {
            data.put("que_data", Collections.singletonMap("order", place + 1));
            data.put("user_data", Collections.singletonMap("queue_assist", assisted(user) ? 1 : 0));
            return connectReply(103, "您正在排队中", data);
        }
        if (!product.free && backend.sessions.balance(user) < SessionDesk.BEANS_PER_MINUTE) {
            Map<String, Object> tips = new LinkedHashMap<>();
            tips.put("vip_status", 0);
            tips.put("btn_msg", "去充值");
            data.put("tips_data", tips);
            return connectReply(109, "云豆余额不足，充值后即可使用", data);
        }
        if (!free(product)) {
            data.put("c_data", "productcode=" + product.code);
            return connectReply(105, "当前云电脑已全部在使用中，是否加入排队？", data);
        }
        data.put("ser_data", Collections.singletonList(meal(product, open(product, user))));
        return connectReply(100, "", data);
    }

    private static Map<String, Object> connectReply(int status, String msg, Map<String, Object> data) {
        return reply(status == 100, status, msg, data);
    }

    /** cque_data is the connect's queue data with the member's vip level added once. */
    private synchronized Object joinQueue(Map<String, String> form) {
        Map<String, String> cque = new HashMap<>();
        for (String pair : String.valueOf(form.get("cque_data")).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length < 2 || cque.put(kv[0], kv[1]) != null) {
                return reply(false, 10002, "排队参数错误", null);
            }
        }
        Product product = products.get(cque.get("productcode"));
        String user = form.get("uname");
        if (product == null) {
            return reply(false, 104, "该产品已下架", null);
        }
        for (Product other : products.values()) {
            if (other != product && other.queue.contains(user)) {
                return reply(false, 103, "您正在排队其他云电脑，需先取消原排队", null);
            }
        }
        if (!product.queue.contains(user)) {
            product.queue.add(user);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("order", product.queue.indexOf(user) + 1);
        data.put("queue_assist", assisted(user) ? 1 : 0);
        return reply(true, 100, "", data);
    }

    private synchronized Object leaveQueue(Map<String, String> form) {
        for (Product product : products.values()) {
            if (product.queue.remove(form.get("uname"))) {
                advance(product);
            }
        }
        return reply(true, 100, "已取消排队", null);
    }

    private synchronized Object useReserved(Map<String, String> form) {
        Use use = uses.get(form.get("resourceid"));
        if (use == null || use.session != null || !use.user.equals(form.get("uname"))) {
            return reply(false, 10011, "排队已超时，请重新连接", null);
        }
        uses.remove(form.get("resourceid"));
        return reply(true, 100, "", meal(use.product, open(use.product, use.user)));
    }

    private synchronized Object refuseReserved(Map<String, String> form) {
        Use use = uses.remove(form.get("resourceid"));
        if (use != null) {
            advance(use.product);
        }
        return reply(true, 100, "", null);
    }

    /** Whether the user has queue assist on. */
    public boolean assisted(String user) {
        return backend.settings.assisted(user);
    }

    /** The use of the form's cid while its session runs; null otherwise. */
    private Use inSession(Map<String, String> form) {
        Use use = uses.get(form.get("cid"));
        return use != null && use.session != null && use.live() ? use : null;
    }

    private synchronized Object repair(Map<String, String> form) {
        boolean live = inSession(form) != null;
        Backend.log("repair " + form.get("cid") + (live ? " done" : " refused"));
        return reply(live, live ? 100 : 10010, live ? "修复完成" : "云电脑未在使用中", null);
    }

    private synchronized Object withSession(Map<String, String> form, String msg) {
        return inSession(form) != null ? reply(true, 100, msg, null) : reply(false, 10010, "云电脑未在使用中", null);
    }

    private synchronized Object switchSystem(Map<String, String> form) {
        Use use = inSession(form);
        if (use != null) {
            use.session.resets++;
        }
        return withSession(form, "系统切换中，请稍后重新连接");
    }

    private Use useOf(Product product, String user) {
        for (Use use : uses.values()) {
            if (use.product == product && use.user.equals(user) && use.live()) {
                return use;
            }
        }
        return null;
    }

    private boolean free(Product product) {
        for (Use use : uses.values()) {
            if (use.product == product && use.live()) {
                return false;
            }
        }
        return true;
    }

    private Use open(Product product, String user) {
        Use use = new Use(product, user, "c" + next++);
        use.session = backend.sessions.open(user, use.cid, "1");
        uses.put(use.cid, use);
        return use;
    }

    /** The stream the app is handed: the stand-in host's control port (video and audio ride on it) and mouse port. */
    private Map<String, Object> meal(Product product, Use use) {
        if (!hostStarted) {
            try {
                host.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            hostStarted = true;
        }
        Map<String, Object> meal = new LinkedHashMap<>();
        meal.put("cid", use.cid);
        meal.put("c_type", "1");
        meal.put("pcode", product.pcode);
        meal.put("ip", InetAddress.getLoopbackAddress().getHostAddress());
        meal.put("session_key", String.valueOf(1000 + next));
        meal.put("centport", host.getControlPort());
        meal.put("videoport", host.getControlPort());
        meal.put("audioport", host.getControlPort());
        meal.put("speed_port", host.getControlPort());
        meal.put("cursorport", host.getMousePort());
        meal.put("product_vip", 0);
        meal.put("login_name", use.user);
        meal.put("game_mark", "1");
        meal.put("msg", "欢迎使用" + product.name);
        if (!"dlflow".equals(product.pcode)) {
            meal.put("rdpport", "3389");
            meal.put("pwd", use.pwd);
        }
        return meal;
    }

    /** A restarted PC is up again after a moment: its user hears so, with the stream to connect to. */
    private void restarted(SessionDesk.Session session) {
        Use use = null;
        synchronized (this) {
            for (Use each : uses.values()) {
                if (each.session == session) {
                    use = each;
                    use.restarting = true;
                }
            }
        }
        if (use != null) {
            try {
                Thread.sleep(RESTART_MS);
            } catch (InterruptedException e) {
                return;
            }
            synchronized (this) {
                use.restarting = false;
                push(use.user, "push_single_restart_finish", meal(use.product, use));
            }
        }
    }

    private void advanceAll() {
        synchronized (this) {
            for (Product product : products.values()) {
                advance(product);
            }
        }
    }

    /** A free PC is reserved for the first in the queue; everyone waiting hears their place. */
    private void advance(Product product) {
        if (free(product) && !product.queue.isEmpty()) {
            String first = product.queue.remove(0);
            Use reserved = new Use(product, first, "r" + next++);
            uses.put(reserved.cid, reserved);
            Map<String, Object> ready = new LinkedHashMap<>();
            ready.put("msgid", "m" + next++);
            ready.put("txt", "您排队的" + product.name + "已可以使用，是否立即连接？");
            ready.put("productcode", product.code);
            ready.put("resourceid", reserved.cid);
            ready.put("login_name", first);
            ready.put("pcode", product.pcode);
            ready.put("product_vip", "0");
            ready.put("game_mark", "1");
            push(first, "push_single_queueing", ready);
        }
        for (int i = 0; i < product.queue.size(); i++) {
            Map<String, Object> place = new LinkedHashMap<>();
            place.put("msgid", "m" + next++);
            place.put("order", String.valueOf(i + 1));
            push(product.queue.get(i), "queueing_order", place);
        }
    }

    private void push(String user, String type, Map<String, Object> data) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("type", type);
        message.put("data", data);
        String json = com.lornelia.base.util.GsonHelper.getGson().toJson(message);
        new Thread(() -> backend.push().push(user, json), "push-" + type).start();
    }
}
