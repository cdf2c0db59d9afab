package com.oblafen.breather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.getcapacitor.MessageHandler;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts MainActivity under Robolectric and plays the web page's part: posts calls through the
 * WebView's androidBridge interface and keeps what the bridge sends back to the page.
 */
public class AppHost {
    private static final String FROM_NATIVE = "window.Capacitor.fromNative(";

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    private final WebView webView;
    private final MessageHandler bridge;
    /** Each reply and event sent to the page, in order. */
    public final List<JSONObject> received = new ArrayList<>();
    private String lastScript;
    private int nextCallbackId = 1;

    public AppHost() throws Exception {
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.packageName = "com.google.android.webview";
        webViewPackage.versionName = "124.0.6367.82";
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = activity.getBridge().getWebView();
        bridge = (MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge");
        run();
    }

    /** Posts one call as the page does and returns its callbackId once the app is idle again. */
    public String post(String pluginId, String methodName, JSONObject options) throws Exception {
        String callbackId = String.valueOf(nextCallbackId++);
        bridge.postMessage(new JSONObject()
                .put("type", "message")
                .put("callbackId", callbackId)
                .put("pluginId", pluginId)
                .put("methodName", methodName)
                .put("options", options)
                .toString());
        run();
        return callbackId;
    }

    /** The last message to the page under this callbackId, or null. */
    public JSONObject reply(String callbackId) {
        for (int i = received.size() - 1; i >= 0; i--) {
            if (callbackId.equals(received.get(i).optString("callbackId"))) return received.get(i);
        }
        return null;
    }

    /** Runs the plugin thread and the main looper until both are idle, keeping each message to the page. */
    public void run() throws Exception {
        for (int round = 0; round < 100; round++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if ("CapacitorPlugins".equals(looper.getThread().getName())) shadowOf(looper).idle();
            }
            boolean busy = false;
            ShadowLooper main = shadowOf(Looper.getMainLooper());
            while (!main.isIdle()) {
                main.runOneTask();
                busy = true;
                String script = shadowOf(webView).getLastEvaluatedJavascript();
                if (script != lastScript && script != null && script.startsWith(FROM_NATIVE)) {
                    received.add(new JSONObject(script.substring(FROM_NATIVE.length(), script.length() - 1)));
                }
                lastScript = script;
            }
            if (!busy) return;
        }
    }

    /** Robolectric only records started activities: this creates the next one, as the system would. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> ActivityController<T> launchStarted() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) return null;
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> started = Robolectric.buildActivity(type, intent).setup();
        run();
        return started;
    }
}
