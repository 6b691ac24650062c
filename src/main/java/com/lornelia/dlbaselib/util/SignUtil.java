/*
 * Hashing and AES-GCM channel helpers: sign hashes a string, encrypt wraps a whole form as JSON
 * inside one data field, decrypt reverses that and returns null on bad input, and decode unpacks
 * one Base64 field. Both cipher directions share one byte layout: a 12-byte random IV, then the
 * ciphertext with its 16-byte tag, all Base64-encoded. Keys are looked up by name in SECRETS.
 */
package com.lornelia.dlbaselib.util;

import com.lornelia.base.util.GsonHelper;

import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okio.ByteString;

/**
 * 签名与加密.
 * sign: 表单的 auth、令牌与密码摘要 (MD5, 小写十六进制).
 * encrypt / decrypt: 加密通道. 请求表单整体转成 JSON, 加密后放在唯一字段 data 中; 回复的 data 同样解密成 JSON.
 * 密钥按代码给出的名字取 (officalNetworkSecret, totalControlSecret); 后台替身用同一份.
 */
public class SignUtil {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_SIZE = 12;
    /**
     * Each key's text is used as raw UTF-8 bytes, so every entry must be 16, 24 or 32 bytes long
     * to form an AES key.
     */
    private static final Map<String, String> SECRETS = new HashMap<>();

    static {
        SECRETS.put("officalNetworkSecret", "q7Io5bCu9QnV4mCa");
        SECRETS.put("totalControlSecret", "Zp7At0UmY8iCi5Lb");
    }

    public static String sign(String text) {
        // null is hashed as if it were the empty string.
        return ByteString.encodeUtf8(text == null ? "" : text).md5().hex();
    }

    /** 加密通道的请求表单: {data: 加密后的整个表单}. */
    public static Map<String, String> encrypt(Map<String, String> params, String keyName) {
        Map<String, String> form = new HashMap<>(1);
        form.put("data", encrypt(GsonHelper.getGson().toJson(params), keyName));
        return form;
    }

    /** AES-GCM, 随机 IV 放在密文前, 整体 Base64. */
    public static String encrypt(String text, String keyName) {
        try {
            byte[] iv = new byte[IV_SIZE];
            // A fresh random IV for each message, as GCM requires for every encryption under one
            // key.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = cipher(Cipher.ENCRYPT_MODE, keyName, iv);
            byte[] sealed = cipher.doFinal(text.getBytes(UTF_8));
            // copyOf pads the IV out to the full length with zeros, then the ciphertext fills the
            // tail: a 20-byte message gives 12 + 20 + 16 = 48 bytes.
            byte[] out = Arrays.copyOf(iv, iv.length + sealed.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return ByteString.of(out).base64();
        } catch (Exception e) {
            throw new IllegalStateException("encrypt with " + keyName, e);
        }
    }

    /** 解不开 (密钥不对、数据残缺) 时返回 null. */
    public static String decrypt(String data, String keyName) {
        ByteString bytes = data == null ? null : ByteString.decodeBase64(data);
        // 12 bytes or fewer cannot hold an IV plus data, so such input is rejected before a cipher
        // is built.
        if (bytes == null || bytes.size() <= IV_SIZE) {
            return null;
        }
        try {
            byte[] all = bytes.toByteArray();
            Cipher cipher = cipher(Cipher.DECRYPT_MODE, keyName, Arrays.copyOf(all, IV_SIZE));
            return new String(cipher.doFinal(all, IV_SIZE, all.length - IV_SIZE), UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** 支付下单回复里逐项编码 (Base64) 的字段. */
    public static String decode(String text) {
        ByteString bytes = text == null ? null : ByteString.decodeBase64(text);
        // Text that is not valid Base64 is returned unchanged, so fields that are already plain
        // pass through.
        return bytes == null ? text : bytes.utf8();
    }

    private static Cipher cipher(int mode, String keyName, byte[] iv) throws Exception {
        String secret = SECRETS.get(keyName);
        if (secret == null) {
            // An unknown key name fails here; encrypt wraps the failure in IllegalStateException,
            // while decrypt turns it into null.
            throw new IllegalArgumentException("no key named " + keyName);
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(secret.getBytes(UTF_8), "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }
}
