// Stand-in backend (see Backend): PayManager's pay orders on wap api/dealControl.php. type=buy_recharge opens an order
// for a member (uname and the stored password as passwd) and answers the chosen channel's order data, encoded as the
// app decodes it (WeChat 31, Alipay 32, QQ wallet 29); type=getPayRes answers whether the order is paid. No channel
// pays here: every order stays unpaid, and only a test's own paid() call marks one paid.
package com.lornelia.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okio.ByteString;

import static com.lornelia.standin.Backend.reply;

public class PayDesk {
    private static final String WAP = "wap.example";
    static final int NOT_LOGGED_IN = 10003;
    static final int UNPAID = 10020;

    /** One order: who pays how much, by which channel. */
    public static class Order {
        public final String paycode;
        public final String user;
        public final String money;
        public final int paytype;
        public boolean paid;

        Order(String paycode, String user, String money, int paytype) {
            this.paycode = paycode;
            this.user = user;
            this.money = money;
            this.paytype = paytype;
        }
    }

    private final Accounts accounts;
    private final List<Order> orders = new ArrayList<>();

    PayDesk(Backend backend, Accounts accounts) {
        this.accounts = accounts;
        backend.routeSigned(WAP, "api/dealControl.php", form -> "getPayRes".equals(form.get("type")) ? result(form)
                : "buy_recharge".equals(form.get("type")) ? order(form) : reply(false, 404, "no such type", null));
    }

    public synchronized List<Order> orders() {
        return new ArrayList<>(orders);
    }

    /** For tests only: the order counts as paid from now on. */
    public synchronized void paid(String paycode) {
        find(paycode).paid = true;
    }

    private synchronized Object order(Map<String, String> form) {
        Accounts.User user = accounts.member(form.get("uname"), form.get("passwd"));
        if (user == null) {
            return reply(false, NOT_LOGGED_IN, "请先登录", null);
        }
        int paytype = Integer.parseInt(form.get("paytype"));
        Order order = new Order("PAY" + (orders.size() + 1001), user.phone, form.get("money"), paytype);
        Map<String, Object> reply = reply(true, 10000, "", null);
        reply.put("paytype", paytype);
        reply.put("paycode", order.paycode);
        if (paytype == 31) {
            Map<String, String> wx = new LinkedHashMap<>();
            // Every field but prepayid and packages carries only its own name, so the encoded sign
            // is the word sign, not a WeChat Pay signature over the fields.
            for (String field : new String[]{"partnerid", "prepayid", "packages", "noncestr", "timestamp", "sign"}) {
                wx.put(field, encoded(field.equals("prepayid") ? order.paycode : field.equals("packages") ? "Sign=WXPay" : field));
            }
            reply.put("wxdata", wx);
        } else if (paytype == 32) {
            reply.put("alipaydata", encoded("out_trade_no=" + order.paycode + "&total_amount=" + order.money));
        } else if (paytype == 29) {
            Map<String, Object> qq = new LinkedHashMap<>();
            qq.put("appId", "standin");
            qq.put("tokenId", order.paycode);
            qq.put("nonce", "nonce");
            qq.put("timeStamp", System.currentTimeMillis() / 1000);
            qq.put("bargainorId", "standin");
            // The sign is a fixed word here, not an HMAC-SHA1 over the order as signType names.
            qq.put("sign", "sign");
            qq.put("signType", "HMAC-SHA1");
            reply.put("qPayInfo", qq);
        } else {
            return reply(false, 10001, "不支持的支付方式", null);
        }
        orders.add(order);
        Backend.log("order " + order.paycode + ": " + order.user + " pays " + order.money + " by " + paytype);
        return reply;
    }

    private synchronized Object result(Map<String, String> form) {
        Order order = find(form.get("paycode"));
        return order != null && order.paid ? reply(true, 10000, "支付成功", null) : reply(false, UNPAID, "订单未支付", null);
    }

    private Order find(String paycode) {
        for (Order order : orders) {
            if (order.paycode.equals(paycode)) {
                return order;
            }
        }
        return null;
    }

    private static String encoded(String text) {
        return ByteString.encodeUtf8(text).base64();
    }
}
