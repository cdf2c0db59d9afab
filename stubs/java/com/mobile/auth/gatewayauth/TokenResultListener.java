// Stand-in for the one-tap sign-in SDK (not served by any registry): only what the app calls.
package com.mobile.auth.gatewayauth;

/** Receives the SDK's results as JSON text with code, msg and, on success, token. */
public interface TokenResultListener {
    void onTokenSuccess(String rawJson);

    void onTokenFailed(String rawJson);
}
