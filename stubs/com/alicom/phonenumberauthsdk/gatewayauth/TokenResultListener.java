// Stand-in for the carrier one-key login SDK's token listener.
package com.alicom.phonenumberauthsdk.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String response);

    void onTokenFailed(String response);
}
