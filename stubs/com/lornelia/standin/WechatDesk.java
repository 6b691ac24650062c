// Stand-in for WeChat's open platform (https://api.weixin.qq.com), a sign-in service that can't be had here, part of
// the backend stand-in. It answers the two calls of a WeChat sign-in: sns/oauth2/access_token trades a code from the
// OpenSDK stand-in (good once) for a new access token of the local test identity, and sns/userinfo answers that
// identity's profile for a valid token and its openid; other requests get WeChat's errcode / errmsg. The app reaches
// it over HTTPS through its proxy: the PushServer answers CONNECT and speaks TLS with tls(), whose key and certificate
// for api.weixin.qq.com keytool makes once per JVM; trustStore() writes a store holding that certificate, for the
// app's JVM to trust (javax.net.ssl.trustStore).
package com.lornelia.standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WechatDesk {
    public static final String TEST_OPENID = "WXTESTOPENID0001";
    public static final String TEST_UNIONID = "WXTESTUNIONID0001";
    public static final String PASSWORD = "standin";
    private static final String HOST = "api.weixin.qq.com";
    private static File keys;

    private final Backend backend;
    private final Set<String> usedCodes = new HashSet<>();
    private final Set<String> tokens = new HashSet<>();

    WechatDesk(Backend backend) {
        this.backend = backend;
    }

    void register() {
        backend.route(HOST, "sns/oauth2/access_token", this::accessToken);
        backend.route(HOST, "sns/userinfo", this::userInfo);
    }

    private synchronized Object accessToken(Map<String, String> form) {
        String code = form.get("code");
        if (!"authorization_code".equals(form.get("grant_type")) || code == null || code.isEmpty()) {
            return error(40029, "invalid code");
        }
        // A code is good once here, as at WeChat, but it never expires, where WeChat's lapses
        // after five minutes.
        if (!usedCodes.add(code)) {
            return error(40163, "code been used");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.add(token);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("access_token", token);
        answer.put("expires_in", 7200);
        answer.put("refresh_token", UUID.randomUUID().toString().replace("-", ""));
        answer.put("openid", TEST_OPENID);
        answer.put("scope", "snsapi_userinfo");
        answer.put("unionid", TEST_UNIONID);
        return answer;
    }

    private synchronized Object userInfo(Map<String, String> form) {
        // Tokens never expire here, though the answer names 7200 seconds; WeChat refuses a token
        // past its expires_in.
        if (!tokens.contains(form.get("access_token"))) {
            return error(40001, "invalid credential");
        }
        if (!TEST_OPENID.equals(form.get("openid"))) {
            return error(40003, "invalid openid");
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("openid", TEST_OPENID);
        answer.put("nickname", "微信测试用户");
        answer.put("sex", 0);
        answer.put("headimgurl", "");
        answer.put("privilege", new ArrayList<String>());
        answer.put("unionid", TEST_UNIONID);
        return answer;
    }

    private static Map<String, Object> error(int code, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("errcode", code);
        answer.put("errmsg", message);
        return answer;
    }

    /** The server end of TLS for api.weixin.qq.com. */
    static synchronized SSLContext tls() throws IOException, GeneralSecurityException {
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(load(keys()), PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    /** A PKCS12 store (password PASSWORD) that trusts the certificate of api.weixin.qq.com; its path. */
    public static synchronized String trustStore() throws IOException, GeneralSecurityException {
        File trust = new File(keys().getParentFile(), "trust.p12");
        if (!trust.exists()) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setCertificateEntry(HOST, load(keys()).getCertificate(HOST));
            try (OutputStream out = new FileOutputStream(trust)) {
                store.store(out, PASSWORD.toCharArray());
            }
        }
        return trust.getPath();
    }

    private static KeyStore load(File file) throws IOException, GeneralSecurityException {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, PASSWORD.toCharArray());
        }
        return store;
    }

    private static File keys() throws IOException {
        if (keys == null) {
            File file = new File(Files.createTempDirectory("wechat-standin").toFile(), "keys.p12");
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", HOST, "-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-dname", "CN=" + HOST,
                    "-ext", "SAN=dns:" + HOST, "-storetype", "PKCS12", "-keystore", file.getPath(),
                    "-storepass", PASSWORD).inheritIO().start();
            try {
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool failed");
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException(e);
            }
            keys = file;
        }
        return keys;
    }
}
