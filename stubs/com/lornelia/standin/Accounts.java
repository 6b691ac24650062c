// Stand-in backend state (see Backend): members, visitors' names, sessions, SMS and image-check codes, in memory.
// Members start with nothing paid; only a test's own call adds one with a known password.
package com.lornelia.standin;

import com.lornelia.dlbaselib.util.SignUtil;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class Accounts {
    /** A member: uname (phone) is the phone it opened with; pwd the stored (encoded) password that the app logs in with. */
    public static class User {
        final String phone;
        String pwd;
        String nickname;
        /** why the account may not log in now ("" for none): login answers it in a message box */
        String blocked = "";
        int speedMode;
        /** platform ("3" QQ, "4" WeChat) to its open id */
        final Map<String, String> bindings = new HashMap<>();
        /** platform to the nickname the user has there */
        final Map<String, String> bindingNames = new HashMap<>();
        /** the phone bound now (the account keeps its name, the phone it opened with) */
        String mobile;
        /** url of the uploaded avatar, "" for none */
        String avatar = "";
        byte[] avatarBytes;

        User(String phone, String pwd) {
            this.phone = phone;
            this.pwd = pwd;
            this.mobile = phone;
            this.nickname = "用户" + phone.substring(Math.max(0, phone.length() - 4));
        }
    }

    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> checkCodes = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Long> smsSentAt = new HashMap<>();
    /** cash code to the member whose withdraw page holds it */
    private final Map<String, User> cashOrders = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** A test's own stop on a member's logins, with the reason the login's message box shows. */
    public synchronized void block(String phone, String reason) {
        users.get(phone).blocked = reason;
    }

    /** A test's own member, with the password as the user types it. */
    public synchronized User add(String phone, String password) {
        User user = new User(phone, SignUtil.sign(password));
        users.put(phone, user);
        return user;
    }

    /** The SMS code last sent to this phone and not used yet, as the log shows it. */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The member by account name (the uname that login answers and signed-in requests carry). */
    synchronized User find(String uname) {
        return uname == null ? null : users.get(uname);
    }

    /** The member whose bound phone this is: a phone logs in while it is bound, and not after a change. */
    synchronized User withPhone(String phone) {
        for (User user : users.values()) {
            if (user.mobile.equals(phone)) {
                return user;
            }
        }
        return null;
    }

    /** The member, if the stored password the app sends is theirs. */
    synchronized User member(String uname, String pwd) {
        User user = find(uname);
        return user != null && user.pwd.equals(pwd) ? user : null;
    }

    /**
     * Code login of a new phone opens an account with a password the app gets back from the server; named by the
     * phone, or by a number and the phone while a member who changed phones keeps that name.
     */
    synchronized User findOrOpen(String phone) {
        User user = withPhone(phone);
        if (user == null) {
            String name = users.containsKey(phone) ? users.size() + "_" + phone : phone;
            user = new User(name, SignUtil.sign(token()));
            user.mobile = phone;
            users.put(name, user);
            Backend.log("opened account " + name + " for " + phone);
        }
        return user;
    }

    synchronized User findBound(String platform, String openid) {
        for (User user : users.values()) {
            if (openid != null && openid.equals(user.bindings.get(platform))) {
                return user;
            }
        }
        return null;
    }

    synchronized String openSession(String uname) {
        String token = token();
        sessions.put(token, uname);
        return token;
    }

    synchronized boolean inSession(String uname, String token) {
        return uname != null && uname.equals(sessions.get(token));
    }

    /** Logging out ends every session of the member. */
    synchronized void closeSessions(String uname) {
        sessions.values().removeIf(uname::equals);
    }

    synchronized boolean loggedIn(String uname) {
        return sessions.containsValue(uname);
    }

    /**
     * A withdraw page's cash order for this member: the cash code the page hands the app's wxPutforward (no page is
     * served here, so a run or a test asks for one).
     */
    public synchronized String cashCode(String phone) {
        String code = token();
        cashOrders.put(code, users.get(phone));
        return code;
    }

    synchronized User cashOrder(String code) {
        return code == null ? null : cashOrders.get(code);
    }

    /** A cash order is confirmed once. */
    synchronized boolean useCashCode(String code) {
        return cashOrders.remove(code) != null;
    }

    /** The image-check step: no captcha here, the reply carries the check code for the SMS request. */
    synchronized String newCheckCode(String phone) {
        String code = token();
        checkCodes.put(phone, code);
        return code;
    }

    synchronized boolean checkCodeFits(String phone, String code) {
        return code != null && code.equals(checkCodes.get(phone));
    }

    synchronized String sendSmsCode(String phone, String type) {
        String code = String.valueOf(10000 + random.nextInt(90000));
        smsCodes.put(phone, code);
        smsSentAt.put(phone, System.currentTimeMillis());
        Backend.log("SMS code for " + phone + " (" + type + "): " + code);
        return code;
    }

    /** A phone sent a code within the last hour must pass the image check before the next one. */
    synchronized boolean sentLately(String phone) {
        Long at = smsSentAt.get(phone);
        return at != null && System.currentTimeMillis() - at < 3600000L;
    }

    /** A code counts once. */
    synchronized boolean useSmsCode(String phone, String code) {
        if (code == null || !code.equals(smsCodes.get(phone))) {
            return false;
        }
        smsCodes.remove(phone);
        return true;
    }

    private String token() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return okio.ByteString.of(bytes).hex();
    }
}
