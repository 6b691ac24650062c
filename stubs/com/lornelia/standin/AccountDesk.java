// Stand-in backend (see Backend): the account paths: userControl.php's code checks (verified phone, password reset,
// checking the bound phone and binding a new one), logout (login_out and app_logout), the nickname and avatar, and
// the QQ / WeChat bindings (AccountBindingService: user_bind_info, usersControl's platformBind event), and the withdraw
// page's cash orders (usersControl's confirmCashOrder event).
package com.lornelia.standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lornelia.dlbaselib.util.SignUtil;

import java.util.HashMap;
import java.util.Map;

import static com.lornelia.standin.Backend.reply;

class AccountDesk {
    private static final String API = "api.example";
    private static final String WAP = "wap.example";
    private static final String SECRET = "officalNetworkSecret";

    private final Backend backend;
    private final Accounts accounts;

    AccountDesk(Backend backend, Accounts accounts) {
        this.backend = backend;
        this.accounts = accounts;
    }

    void register() {
        backend.route(WAP, "api/userControl.php", this::userControl);
        backend.routeSigned(API, "api/index.php/user/login_out", this::loginOut);
        backend.routeSigned(WAP, "api/tech/app_logout.php", form -> {
            accounts.closeSessions(form.get("uname"));
            return reply(true, 10000, "", null);
        });
        backend.routeEncrypted(WAP, "api/apk/ModifyNickname.php", SECRET, this::nickname);
        backend.route(WAP, "api/apk/ModifyAvatar.php", this::avatar);
        backend.route(WAP, "api/apk/avatar.php", form -> {
            Accounts.User user = accounts.find(form.get("uname"));
            return user != null && user.avatarBytes != null ? user.avatarBytes : reply(false, 10001, "没有头像", null);
        });
        backend.route(WAP, "api/apk/user_bind_info.php", this::bindInfo);
        backend.routeEncrypted(WAP, "api/usersControl.php", SECRET,
                form -> "confirmCashOrder".equals(form.get("event")) ? confirmCashOrder(form) : platformBind(form));
    }

    /** One path, told apart by "type"; the reset steps carry no auth, the others are signed. */
    private Object userControl(Map<String, String> form) {
        String type = String.valueOf(form.get("type"));
        String phone = form.get("mobile");
        if (type.equals("resetPwdMobile")) {
            return accounts.useSmsCode(phone, form.get("yzm")) ? reply(true, 10000, accounts.newCheckCode("key:" + phone), null)
                    : reply(false, 10004, "验证码错误", null);
        }
        if (type.equals("resetUserMobile")) {
            Accounts.User user = accounts.withPhone(phone);
            if (user == null || !accounts.checkCodeFits("key:" + phone, form.get("key"))) {
                return reply(false, 10004, "验证已过期，请重新获取验证码", null);
            }
            user.pwd = SignUtil.sign(form.get("pwd"));
            return reply(true, 10000, "密码修改成功", null);
        }
        if (!Backend.signed(form)) {
            return reply(false, 10002, "验签失败", null);
        }
        if (type.equals("verified_reg")) {
            return accounts.withPhone(phone) != null ? reply(true, 10000, "", null) : reply(true, 10001, "该手机号未注册", null);
        }
        Accounts.User user = accounts.find(form.get("uname"));
        if (user == null || !(type.equals("resetMobile") || type.equals("validModifyMobileYzm"))) {
            return reply(false, 10001, "用户不存在", null);
        }
        if (type.equals("validModifyMobileYzm") && !phone.equals(user.mobile)) {
            return reply(false, 10005, "不是当前绑定的手机号", null);
        }
        if (type.equals("resetMobile") && accounts.withPhone(phone) != null) {
            return reply(false, 10006, "该手机号已被绑定", null);
        }
        if (!accounts.useSmsCode(phone, form.get("yzm"))) {
            return reply(false, 10004, "验证码错误", null);
        }
        if (type.equals("resetMobile")) {
            user.mobile = phone; // from now on the member logs in with this phone, under the same account name
            return reply(true, 10000, "手机号绑定成功", null);
        }
        return reply(true, 10000, "验证成功", null);
    }

    private Object loginOut(Map<String, String> form) {
        if (!accounts.inSession(form.get("uname"), form.get("token"))) {
            return reply(false, 10003, "登录已失效", null);
        }
        accounts.closeSessions(form.get("uname"));
        return reply(true, 10000, "退出成功", null);
    }

    private Object nickname(Map<String, String> form) {
        Accounts.User user = accounts.find(form.get("uname"));
        String nickname = form.get("nickname");
        if (user == null || nickname == null || nickname.isEmpty() || nickname.length() > 10) {
            return reply(false, 10001, "昵称不可用", null);
        }
        user.nickname = nickname;
        return reply(true, 10000, "昵称修改成功", null);
    }

    /** Multipart: uname, auth over {uname}, the picture as "avatar"; served back from avatar.php. */
    private Object avatar(Map<String, String> form) {
        Map<String, String> signed = new HashMap<>();
        signed.put("uname", form.get("uname"));
        signed.put("auth", form.get("auth"));
        Accounts.User user = accounts.find(form.get("uname"));
        if (user == null || !Backend.signed(signed) || form.get("avatar") == null) {
            return reply(false, 10002, "头像上传失败", null);
        }
        user.avatarBytes = Backend.bytes(form.get("avatar"));
        user.avatar = "http://" + WAP + "/api/apk/avatar.php?uname=" + user.phone + "&v=" + System.nanoTime();
        return reply(true, 10000, "头像修改成功", null);
    }

    private Object bindInfo(Map<String, String> form) {
        Accounts.User user = accounts.member(form.get("uname"), form.get("pwd"));
        if (user == null || !accounts.inSession(user.phone, form.get("token"))) {
            return reply(false, 10003, "登录已失效，请重新登录", null);
        }
        Map<String, Object> data = new HashMap<>();
        data.put("phone", user.mobile);
        data.put("qq_bind", user.bindings.containsKey("3") ? 1 : 0);
        data.put("wx_bind", user.bindings.containsKey("4") ? 1 : 0);
        data.put("qq_nickname", user.bindingNames.get("3"));
        data.put("wx_nickname", user.bindingNames.get("4"));
        return reply(true, 10000, "", data);
    }

    /** Withdraw to WeChat: the cash code's member must be logged in and have WeChat bound; each code counts once. */
    private Object confirmCashOrder(Map<String, String> form) {
        String code = form.get("cashcode");
        Accounts.User user = accounts.cashOrder(code);
        if (user == null || !accounts.loggedIn(user.phone) || !user.bindings.containsKey("4")
                || !accounts.useCashCode(code)) {
            return reply(false, 10001, "提现失败", null);
        }
        Backend.log("cash order " + code + " of " + user.phone + " confirmed");
        return reply(true, 10000, "提现申请已提交", null);
    }

    /** bindingRelationship: data {openid, platform, userInfo (the platform's profile JSON)}; disengagement: {platform}. */
    private Object platformBind(Map<String, String> form) {
        Accounts.User user = accounts.member(form.get("uname"), form.get("pwd"));
        if (user == null || !"platformBind".equals(form.get("event"))) {
            return reply(false, 10001, "登录已失效，请重新登录", null);
        }
        JsonObject data = new JsonParser().parse(String.valueOf(form.get("data"))).getAsJsonObject();
        String platform = data.get("platform").getAsString();
        if ("disengagement".equals(form.get("method"))) {
            if (user.bindings.remove(platform) == null) {
                return reply(false, 10004, "尚未绑定", null);
            }
            user.bindingNames.remove(platform);
            return reply(true, 10000, "解绑成功", null);
        }
        String openid = data.has("openid") ? data.get("openid").getAsString() : "";
        Accounts.User bound = accounts.findBound(platform, openid);
        if (openid.isEmpty() || bound != null && bound != user) {
            return reply(false, 10005, "该账号已绑定其他用户", null);
        }
        user.bindings.put(platform, openid);
        String profile = data.has("userInfo") ? data.get("userInfo").getAsString() : "{}";
        JsonObject info = new JsonParser().parse(profile).getAsJsonObject();
        user.bindingNames.put(platform, info.has("nickname") ? info.get("nickname").getAsString() : "");
        return reply(true, 10000, "绑定成功", null);
    }
}
