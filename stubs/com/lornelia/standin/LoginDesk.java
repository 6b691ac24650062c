// Stand-in backend (see Backend): the login and user paths: password login (login_app, then the encrypted
// client_login and login_business, userdetail, user_speed_mode), visitors, the image-check and SMS codes, and the
// login events of LoginService (code, carrier one-key and QQ / WeChat login). A phone logs in while it is bound to
// the member; the carrier's access code carries the SIM number it was issued for, signed with the vendor secret that
// mobile_login_init hands out (see the carrier stand-in, AlicomAuthHelper), and is good once.
package com.lornelia.standin;

import com.lornelia.base.util.GsonHelper;
import com.lornelia.dlbaselib.util.SignUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okio.ByteString;

import static com.lornelia.standin.Backend.reply;

class LoginDesk {
    private static final String API = "api.example";
    private static final String WAP = "wap.example";
    private static final String SECRET = "officalNetworkSecret";
    /** The carrier account's secret, handed to the app with the other vendor settings. */
    private static final String VENDOR_SECRET = "standin";

    private final Backend backend;
    private final Accounts accounts;
    private final Set<String> usedAccessCodes = ConcurrentHashMap.newKeySet();

    LoginDesk(Backend backend, Accounts accounts) {
        this.backend = backend;
        this.accounts = accounts;
    }

    void register() {
        backend.routeSigned(API, "api/index.php/user/login_app", this::loginApp);
        backend.routeEncrypted(WAP, "api/apk/client_login.php", SECRET, this::clientLogin);
        backend.routeEncrypted(WAP, "api/apk/login_business.php", SECRET, form -> reply(true, 10000, "", null));
        backend.route(WAP, "api/tech/userdetail.php", this::userDetail);
        backend.routeSigned(API, "api/index.php/user/user_speed_mode", this::speedMode);
        backend.routeSigned(API, "api/index.php/user/create_tourists_system", this::visitor);
        backend.route(WAP, "api/yzm/getCode.php", this::checkCode);
        backend.route(WAP, "api/smsCtrl.php", this::smsCode);
        backend.routeSigned(WAP, "api/loginControl.php", this::loginEvent);
    }

    private Object loginApp(Map<String, String> form) {
        Accounts.User user = accounts.withPhone(form.get("uname"));
        if (user == null || !user.pwd.equals(form.get("upasswd"))) {
            return reply(false, 10001, "账号或密码错误", null);
        }
        if (!user.blocked.isEmpty()) {
            Map<String, Object> box = reply(false, 10008, user.blocked, null);
            box.put("show", "box");
            return box;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("uname", user.phone);
        data.put("token", accounts.openSession(user.phone));
        data.put("push_tag", "tag_" + user.phone);
        return reply(true, 10000, "登录成功", data);
    }

    private Object clientLogin(Map<String, String> form) {
        Accounts.User user = accounts.member(form.get("uname"), form.get("pwd"));
        if (user == null) {
            return reply(false, 10001, "账号或密码错误", null);
        }
        Map<String, Object> data = new HashMap<>();
        data.put("token", accounts.openSession(user.phone));
        data.put("auth", accounts.newCheckCode("cookie:" + user.phone));
        data.put("saltkey", accounts.newCheckCode("salt:" + user.phone));
        return reply(true, 10000, "", data);
    }

    private Object userDetail(Map<String, String> form) {
        Accounts.User user = accounts.member(form.get("uname"), form.get("pwd"));
        if (user == null || !accounts.inSession(user.phone, form.get("token"))) {
            return reply(false, 10003, "登录已失效，请重新登录", null);
        }
        Map<String, Object> data = new HashMap<>();
        data.put("uname", user.phone);
        data.put("phone", user.mobile);
        data.put("nickname", user.nickname);
        data.put("avatar", user.avatar);
        data.put("vipGrade", "0");
        data.put("preSell", 0);
        data.put("ext", String.valueOf(backend.sessions.balance(user.phone)));
        data.put("points", "0");
        data.put("growUpValue", "0");
        data.put("coupon_nums", "0");
        return reply(true, 10000, "", data);
    }

    private Object speedMode(Map<String, String> form) {
        Accounts.User user = accounts.find(form.get("uname"));
        if (user == null) {
            return reply(false, 10001, "用户不存在", null);
        }
        Map<String, Object> data = new HashMap<>();
        data.put("speed_mode", user.speedMode);
        return reply(true, 10000, "", data);
    }

    private Object visitor(Map<String, String> form) {
        Map<String, Object> data = new HashMap<>();
        data.put("uname", "tourist_" + SignUtil.sign(form.get("device_unique")).substring(0, 8));
        return reply(true, 10000, "", data);
    }

    private Object checkCode(Map<String, String> form) {
        String phone = form.get("mobile");
        if (phone == null || !phone.matches("1\\d{10}")) {
            return reply(false, 10005, "手机号码格式不正确", null);
        }
        // status 10001: the image check first (the app's slide check); the reply carries the check code either way
        return reply(true, accounts.sentLately(phone) ? 10001 : 10000, accounts.newCheckCode(phone), null);
    }

    /** auth is the hour token of VerificationApi.createDateToken; the check code is the one getCode gave. */
    private Object smsCode(Map<String, String> form) {
        String phone = form.get("mobile");
        if (!hourToken(0).equals(form.get("auth")) && !hourToken(-1).equals(form.get("auth"))) {
            return code(reply(false, 10002, "验签失败", null), 10002);
        }
        if (!accounts.checkCodeFits(phone, form.get("validate_code"))) {
            return code(reply(false, 10004, "图形验证码错误", null), 10004);
        }
        accounts.sendSmsCode(phone, "voiceYzm".equals(form.get("msgEvent")) ? "voice " + form.get("type") : form.get("type"));
        return code(reply(true, 10000, "验证码已发送", null), 10000);
    }

    private Object loginEvent(Map<String, String> form) {
        String event = form.get("event");
        Map<String, String> data = form.containsKey("data")
                ? GsonHelper.getGson().<Map<String, String>>fromJson(form.get("data"), Map.class) : new HashMap<String, String>();
        if ("mobile_login_init".equals(event)) {
            Map<String, Object> vendor = new HashMap<>();
            vendor.put("keyParam", "standin");
            vendor.put("vendorAccessId", "standin");
            vendor.put("vendorAccessSecret", VENDOR_SECRET);
            vendor.put("vendorKey", "standin");
            return code(reply(true, 10000, "", vendor), 10000);
        }
        if ("yzm_login".equals(event)) {
            return accounts.useSmsCode(data.get("mobile"), data.get("yzm_code"))
                    ? loggedIn(accounts.findOrOpen(data.get("mobile"))) : code(reply(false, 10004, "验证码错误", null), 10004);
        }
        if ("mobile_login_check".equals(event)) {
            String sim = simNumber(data.get("accessCode"));
            return sim != null && sim.equals(data.get("mobile"))
                    ? loggedIn(accounts.findOrOpen(sim)) : code(reply(false, 10004, "一键登录失败", null), 10004);
        }
        if ("bind_check".equals(event)) {
            return accounts.findBound(form.get("platform"), form.get("uniqueId")) != null
                    ? code(reply(true, 10000, "已绑定", null), 10000) : code(reply(true, 10001, "未绑定手机号", null), 10001);
        }
        if ("".equals(event)) {
            Accounts.User user = accounts.findBound(data.get("platform"), data.get("openid"));
            if (user == null && data.get("mobile") != null && accounts.useSmsCode(data.get("mobile"), data.get("yzm_code"))) {
                user = accounts.findOrOpen(data.get("mobile"));
                user.bindings.put(data.get("platform"), data.get("openid"));
            }
            return user != null ? loggedIn(user) : code(reply(false, 10006, "请先绑定手机号", null), 10006);
        }
        return code(reply(false, 10007, "未知事件", null), 10007);
    }

    private Object loggedIn(Accounts.User user) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("mobile", user.mobile);
        data.put("pwd", user.pwd);
        return code(reply(true, 10000, "登录成功", data), 10000);
    }

    /** The SIM number of a carrier access code "number.nonce.HMAC-SHA256(number.nonce, vendor secret)" not used before. */
    private String simNumber(String accessCode) {
        String[] part = String.valueOf(accessCode).split("\\.");
        if (part.length != 3 || !ByteString.encodeUtf8(part[0] + "." + part[1])
                .hmacSha256(ByteString.encodeUtf8(VENDOR_SECRET)).hex().equals(part[2])) {
            return null;
        }
        return usedAccessCodes.add(accessCode) ? part[0] : null;
    }

    /** The login events and SMS replies carry their result as "code" too. */
    private static Map<String, Object> code(Map<String, Object> reply, int code) {
        reply.put("code", code);
        return reply;
    }

    private static String hourToken(int hours) {
        String[] f = new SimpleDateFormat("yyyy-MM-dd-HH").format(new Date(System.currentTimeMillis() + hours * 3600000L)).split("-");
        int time = Integer.parseInt(f[0]) - Integer.parseInt(f[1]) + Integer.parseInt(f[2]) - Integer.parseInt(f[3]);
        return SignUtil.sign(String.valueOf(time));
    }
}
