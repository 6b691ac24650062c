// Stand-in backend (see Backend): the stream session's paths (SiteApi, api/index.php/serverMange/...) from
// in-memory sessions: usage, hang-up time (per session's user and per user name), quit tip and quit, network delay,
// restart, system reset, consumption by volume, discount period and a partner's consume confirmation. A session is
// opened for the stream the app is handed; it starts on the free experience. Nothing is paid: a user's cloud-bean
// balance starts at 0 and only a test's own credit() adds to it, so paid steps answer status 101 (balance too low).
package com.lornelia.standin;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import static com.lornelia.standin.Backend.number;
import static com.lornelia.standin.Backend.reply;

public class SessionDesk {
    private static final String API = "api.example";
    private static final String PATH = "api/index.php/serverMange/";
    /** The free experience a session starts on, in minutes. */
    static final int EXPERIENCE_MINUTES = 60;
    /** Cloud beans per started minute, billed by volume or in the discount slot. */
    static final int BEANS_PER_MINUTE = 1;
    static final int LOW_BALANCE = 101;
    static final int NO_SESSION = 10010;
    static final int REFUSED = 10011;

    /** One stream session: a user's cloud PC, known by cid and type. */
    public static class Session {
        final String userName;
        final long started = System.currentTimeMillis();
        /** When billing by volume began; 0 while on the free experience. */
        long billedSince;
        /** The discount slot on offer now, as its message; null when none. */
        String discountOffer;
        boolean inDiscount;
        int restarts;
        int resets;
        int delay;
        boolean ended;

        Session(String userName) {
            this.userName = userName;
        }

        public int restarts() {
            return restarts;
        }

        public int resets() {
            return resets;
        }

        public boolean ended() {
            return ended;
        }

        int minutes() {
            return (int) ((System.currentTimeMillis() - started) / 60000);
        }

        int used() {
            return billedSince == 0 ? 0 : BEANS_PER_MINUTE * (1 + (int) ((System.currentTimeMillis() - billedSince) / 60000));
        }
    }

    private final Map<String, Session> sessions = new HashMap<>();
    /** user name to {type, custom minutes} */
    private final Map<String, int[]> timeOff = new HashMap<>();
    private final Map<String, Integer> balances = new HashMap<>();
    private final Map<String, String> partnerData = new HashMap<>();
    /** Told (on its own thread) when a session ends, so that a waiting user can have the PC. */
    java.util.function.Consumer<Session> onEnd = session -> { };
    /** Told (on its own thread) when a session's PC restarts. */
    java.util.function.Consumer<Session> onRestart = session -> { };

    SessionDesk(Backend backend) {
        backend.route(API, PATH + "session_user_info", this::userInfo);
        backend.route(API, PATH + "get_time_off", this::getTimeOff);
        backend.route(API, PATH + "set_time_off", this::setTimeOff);
        backend.route(API, PATH + "exit_server_txt", this::quitTip);
        backend.route(API, PATH + "exit_server", this::quit);
        backend.route(API, PATH + "delay_time", this::delay);
        backend.route(API, PATH + "consume_by_volume", this::consumeByVolume);
        backend.route(API, PATH + "restart", form -> operate(form, "云电脑正在重启，请稍后重新连接", false));
        backend.route(API, PATH + "system_reset", form -> operate(form, "系统正在重置，请稍后重新连接", true));
        backend.route(API, PATH + "discount_period", this::discountPeriod);
        backend.route(API, PATH + "partner_consume_confirm", this::partnerConfirm);
    }

    /** The session a connect hands the app (cid and type as in its GStreamApp), for this user. */
    public synchronized Session open(String userName, String cid, String cType) {
        Session session = new Session(userName);
        sessions.put(cid + "/" + cType, session);
        Backend.log("session " + cid + "/" + cType + " opened for " + userName);
        return session;
    }

    /** A test's own top-up of a user's cloud beans. */
    public synchronized void credit(String userName, int beans) {
        balances.put(userName, balance(userName) + beans);
    }

    /** A discount slot opens for the session; the usage tab then offers it with this message. */
    public synchronized void offerDiscount(String cid, String cType, String msg) {
        sessions.get(cid + "/" + cType).discountOffer = msg;
    }

    /** The hang-up time set for the user: {type, custom minutes}. */
    public synchronized int[] timeOff(String userName) {
        int[] setting = timeOff.get(userName);
        return setting == null ? new int[]{0, 0} : setting.clone();
    }

    synchronized int balance(String userName) {
        Integer beans = balances.get(userName);
        return beans == null ? 0 : beans;
    }

    private Session session(Map<String, String> form) {
        Session session = sessions.get(form.get("cid") + "/" + (form.containsKey("ctype") ? form.get("ctype") : form.get("c_type")));
        return session == null || session.ended ? null : session;
    }

    private static Map<String, Object> noSession() {
        return reply(false, NO_SESSION, "会话不存在或已结束", null);
    }

    private synchronized Object userInfo(Map<String, String> form) {
        Session session = session(form);
        if (session == null) {
            return noSession();
        }
        Map<String, Object> online = new LinkedHashMap<>();
        online.put("title", "在线时长");
        online.put("value", session.minutes() + "分钟");
        online.put("time_slot_in", session.inDiscount ? 1 : 0);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("onlinetime", online);
        data.put("isShowUsedMoney", session.billedSince == 0 ? 0 : 1);
        data.put("usedMoney", session.used());
        data.put("usedIntegral", 0);
        data.put("yundouAmount", String.valueOf(Math.max(0, balance(session.userName) - session.used())));
        data.put("timeSlotStatus", session.discountOffer == null ? 0 : 1);
        data.put("timeSlotMsg", session.discountOffer);
        return reply(true, 10000, "", data);
    }

    /** By user name, or by the session's user. */
    private String user(Map<String, String> form) {
        if (form.containsKey("userName")) {
            return form.get("userName").isEmpty() ? null : form.get("userName");
        }
        Session session = session(form);
        return session == null ? null : session.userName;
    }

    private synchronized Object getTimeOff(Map<String, String> form) {
        String user = user(form);
        if (user == null) {
            return noSession();
        }
        int[] setting = timeOff(user);
        Map<String, Object> answer = reply(true, 10000, "", null);
        answer.put("type", setting[0]);
        answer.put("value", setting[1]);
        return answer;
    }

    /** Types 0-3 are 15, 30, 45 and 60 minutes; type 4 is a custom count of minutes, more than 0. */
    private synchronized Object setTimeOff(Map<String, String> form) {
        String user = user(form);
        if (user == null) {
            return noSession();
        }
        int type = number(form.get("type"), -1);
        int value = number(form.get("value"), 0);
        if (type < 0 || type > 4) {
            return reply(false, REFUSED, "挂机时间选项不存在", null);
        }
        if (type == 4 && value <= 0) {
            return reply(false, REFUSED, "自定义时间不能为0分钟", null);
        }
        timeOff.put(user, new int[]{type, type == 4 ? value : 0});
        return reply(true, 10000, "挂机时间已设置为" + (type == 4 ? value : 15 * (type + 1)) + "分钟", null);
    }

    private synchronized Object quitTip(Map<String, String> form) {
        Session session = session(form);
        if (session == null) {
            return noSession();
        }
        Map<String, Object> data = new LinkedHashMap<>();
        String msg;
        if (session.billedSince == 0) {
            int left = Math.max(0, EXPERIENCE_MINUTES - session.minutes());
            data.put("type", 1);
            data.put("leftTime", left + "分钟");
            msg = "体验时长还剩" + left + "分钟，退出后不再保留，确定退出吗？";
        } else {
            int left = Math.max(0, balance(session.userName) - session.used()) / BEANS_PER_MINUTE;
            data.put("type", 2);
            data.put("leftTime", left + "分钟");
            msg = "本次已使用" + session.minutes() + "分钟，消耗" + session.used() + "云豆，确定退出吗？";
        }
        data.put("refundMoney", 0);
        Map<String, Object> answer = reply(true, 10000, msg, data);
        answer.put("txt", msg);
        return answer;
    }

    private synchronized Object quit(Map<String, String> form) {
        Session session = session(form);
        if (session == null) {
            return noSession();
        }
        int used = session.used();
        credit(session.userName, -Math.min(used, balance(session.userName)));
        session.ended = true;
        new Thread(() -> onEnd.accept(session)).start();
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("useTime", session.minutes() + "分钟");
        data.put("useMoney", String.valueOf(used));
        Backend.log("session " + form.get("cid") + " ended after " + session.minutes() + " min, " + used + " beans");
        return reply(true, 10000, "已退出", data);
    }

    private synchronized Object delay(Map<String, String> form) {
        for (Session session : sessions.values()) {
            if (session.userName.equals(form.get("userName")) && !session.ended) {
                session.delay = number(form.get("delay"), 0);
            }
        }
        Backend.log("delay of " + form.get("userName") + " to " + form.get("host") + ": " + form.get("delay") + " ms");
        return reply(true, 10000, "", null);
    }

    private synchronized Object consumeByVolume(Map<String, String> form) {
        Session session = session(form);
        if (session == null) {
            return noSession();
        }
        if (session.billedSince == 0) {
            if (balance(session.userName) < BEANS_PER_MINUTE) {
                return reply(false, LOW_BALANCE, "云豆余额不足，请先充值", null);
            }
            session.billedSince = System.currentTimeMillis();
        }
        return reply(true, 10000, "已转为按量计费", null);
    }

    private synchronized Object operate(Map<String, String> form, String msg, boolean reset) {
        Session session = session(form);
        if (session == null) {
            return noSession();
        }
        if (reset) {
            session.resets++;
        } else {
            session.restarts++;
            new Thread(() -> onRestart.accept(session)).start();
        }
        Backend.log("session " + form.get("cid") + (reset ? " system reset" : " restart"));
        return reply(true, 10000, msg, null);
    }

    /** Switching into the discount slot is paid: from the user's beans, or by a partner's confirmation. */
    private synchronized Object discountPeriod(Map<String, String> form) {
        Session session = null;
        for (Map.Entry<String, Session> entry : sessions.entrySet()) {
            if (entry.getKey().startsWith(form.get("cid") + "/") && !entry.getValue().ended) {
                session = entry.getValue();
            }
        }
        if (session == null) {
            return noSession();
        }
        if (session.discountOffer == null) {
            return reply(false, REFUSED, "当前不在优惠时段", null);
        }
        String partner = form.get("partner_data");
        boolean partnerPaid = partner != null && !partner.isEmpty() && partnerData.remove(partner) != null;
        if (!partnerPaid && balance(session.userName) < BEANS_PER_MINUTE) {
            return reply(false, LOW_BALANCE, "云豆余额不足，请先充值", null);
        }
        session.inDiscount = true;
        if (session.billedSince == 0) {
            session.billedSince = System.currentTimeMillis();
        }
        return reply(true, 10000, "已切换为优惠时段计费", null);
    }

    private synchronized Object partnerConfirm(Map<String, String> form) {
        String account = form.get("account");
        if (account == null || balance(account) < BEANS_PER_MINUTE) {
            return reply(false, LOW_BALANCE, "合作方账户余额不足", null);
        }
        String token = Integer.toHexString(System.identityHashCode(form)) + Long.toHexString(System.nanoTime());
        partnerData.put(token, account);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("partner_data", token);
        return reply(true, 10000, "", data);
    }
}
