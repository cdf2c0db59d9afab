// Stand-in for the one-tap sign-in SDK (not served by any registry): only what the app calls.
// The environment is "available" when the device's SIM is ready; the login page is LoginPageActivity.
package com.mobile.auth.gatewayauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class PhoneNumberAuthHelper {
    static final String VENDOR = "stub";
    static final String CODE_SUCCESS = "600000";
    static final String CODE_PAGE_SHOWN = "600001";
    static final String NO_SIM = "{\"code\":\"600002\",\"msg\":\"SIM 卡未就绪\"}";
    static final String CODE_CANCEL = "700000";
    static final String CODE_SWITCH = "700001";

    private static PhoneNumberAuthHelper instance;

    private Context context;
    TokenResultListener listener;
    private String secret;
    AuthUIConfig uiConfig = new AuthUIConfig();
    final Map<String, AuthRegisterViewConfig> registeredViews = new LinkedHashMap<>();
    /** The login page on screen, if any. */
    Activity loginPage;

    private PhoneNumberAuthHelper() {}

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.context = context.getApplicationContext();
        instance.listener = listener;
        return instance;
    }

    static PhoneNumberAuthHelper current() {
        return instance;
    }

    /**
     * The secret is only stored and never read in this stub, whereas the real SDK needs it to
     * authorize the app before it issues any token.
     */
    public void setAuthSDKInfo(String secret) {
        this.secret = secret;
    }

    public boolean checkEnvAvailable() {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephony != null && telephony.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * The timeout is ignored here and the result comes at once from the SIM state, unlike the real
     * SDK, which fails a pre-login that runs past timeoutMs.
     */
    public void accelerateLoginPage(int timeoutMs, PreLoginResultListener prelogin) {
        if (checkEnvAvailable()) {
            prelogin.onTokenSuccess(VENDOR);
        } else {
            prelogin.onTokenFailed(VENDOR, NO_SIM);
        }
    }

    /**
     * The timeout is ignored here as well.
     */
    public void getLoginToken(Context from, int timeoutMs) {
        if (!checkEnvAvailable()) {
            listener.onTokenFailed(NO_SIM);
            return;
        }
        Intent intent = new Intent(from, LoginPageActivity.class);
        if (!(from instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        from.startActivity(intent);
    }

    public void quitLoginPage() {
        Activity page = loginPage;
        if (page != null) {
            new Handler(Looper.getMainLooper()).post(page::finish);
        }
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        uiConfig = config;
    }

    public void addAuthRegistViewConfig(String tag, AuthRegisterViewConfig config) {
        registeredViews.put(tag, config);
    }

    public void removeAuthRegisterViewConfig() {
        registeredViews.clear();
    }

    static String result(String code, String msg, String token) {
        try {
            return new JSONObject().put("code", code).put("msg", msg).putOpt("token", token).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
