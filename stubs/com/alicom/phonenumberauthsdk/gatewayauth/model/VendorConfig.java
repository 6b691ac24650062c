// Stand-in for the carrier one-key login SDK's vendor settings, which the app gets from its server.
package com.alicom.phonenumberauthsdk.gatewayauth.model;

import android.text.TextUtils;

public class VendorConfig {
    private String keyParam;
    private String vendorAccessId;
    private String vendorAccessSecret;
    private String vendorKey;

    public void setKeyParam(String keyParam) {
        this.keyParam = keyParam;
    }

    public void setVendorAccessId(String vendorAccessId) {
        this.vendorAccessId = vendorAccessId;
    }

    public void setVendorAccessSecret(String vendorAccessSecret) {
        this.vendorAccessSecret = vendorAccessSecret;
    }

    public void setVendorKey(String vendorKey) {
        this.vendorKey = vendorKey;
    }

    public String getVendorAccessSecret() {
        return vendorAccessSecret;
    }

    public boolean isComplete() {
        return !TextUtils.isEmpty(keyParam) && !TextUtils.isEmpty(vendorAccessId)
                && !TextUtils.isEmpty(vendorAccessSecret) && !TextUtils.isEmpty(vendorKey);
    }
}
