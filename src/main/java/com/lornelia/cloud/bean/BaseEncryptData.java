package com.lornelia.cloud.bean;

/**
 * Reply of the encrypted channel: data is decrypted with SignUtil.decrypt under the key name the call uses.
 */
public class BaseEncryptData {
    /**
     * This is still encrypted text, so decrypt it before parsing.
     */
    private String data;

    public String getData() {
        return data;
    }
}
