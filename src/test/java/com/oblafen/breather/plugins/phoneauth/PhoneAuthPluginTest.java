package com.oblafen.breather.plugins.phoneauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.mobile.auth.gatewayauth.activity.AuthWebVeiwActivity;
import com.oblafen.breather.AppHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PhoneAuthPluginTest {
    private AppHost host;

    @Before
    public void start() throws Exception {
        host = new AppHost();
    }

    private JSONObject call(String method, JSONObject options) throws Exception {
        return host.reply(host.post("PhoneAuth", method, options));
    }

    private void initialize() throws Exception {
        assertTrue(call("initialize", new JSONObject().put("secret", "secret")).getBoolean("success"));
    }

    private void simReady(boolean ready) {
        shadowOf((TelephonyManager) host.activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(
                ready ? TelephonyManager.SIM_STATE_READY : TelephonyManager.SIM_STATE_ABSENT);
    }

    private static String error(JSONObject reply) throws Exception {
        assertFalse(reply.getBoolean("success"));
        return reply.getJSONObject("error").getString("message");
    }

    /** Posts getToken and shows the login page that it opens; the call stays pending. */
    private Activity openLoginPage(String callbackId) throws Exception {
        ActivityController<Activity> page = host.launchStarted();
        assertNull(host.reply(callbackId));
        return page.get();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void tap(Activity page, String text) throws Exception {
        View view = find(page.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        view.performClick();
        host.run();
    }

    @Test
    public void initializeRejectsAnEmptySecretThenOnlyUpdatesTheAgreementURLs() throws Exception {
        assertTrue(error(call("initialize", new JSONObject().put("secret", ""))).startsWith("FAILED: "));
        initialize();
        assertTrue(call("initialize", new JSONObject().put("secret", "other")
                .put("termsUrl", "https://terms.example/new")).getBoolean("success"));
        Activity page = openLoginPage(host.post("PhoneAuth", "getToken", new JSONObject()));
        tap(page, "《用户协议》");
        ActivityController<AuthWebVeiwActivity> web = host.launchStarted();
        WebView view = (WebView) ((ViewGroup) web.get().findViewById(
                com.mobile.auth.gatewayauth.R.id.authsdk_title_rl).getParent()).getChildAt(1);
        assertEquals("https://terms.example/new", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void isAvailableAndPrefetchFollowInitializeAndTheSim() throws Exception {
        for (String method : new String[] {"isAvailable", "prefetch"}) {
            assertFalse(call(method, new JSONObject()).getJSONObject("data").getBoolean("available"));
        }
        initialize();
        for (String method : new String[] {"isAvailable", "prefetch"}) {
            assertTrue(call(method, new JSONObject()).getJSONObject("data").getBoolean("available"));
        }
        simReady(false);
        for (String method : new String[] {"isAvailable", "prefetch"}) {
            assertFalse(call(method, new JSONObject()).getJSONObject("data").getBoolean("available"));
        }
    }

    @Test
    public void getTokenResolvesTheTokenOnLogin() throws Exception {
        assertTrue(error(call("getToken", new JSONObject())).startsWith("FAILED: "));
        initialize();
        String callbackId = host.post("PhoneAuth", "getToken", new JSONObject().put("scene", "login"));
        Activity page = openLoginPage(callbackId);
        assertNotNull(find(page.getWindow().getDecorView(), "确认本机号码后登录"));
        assertNotNull(find(page.getWindow().getDecorView(), "短信登录"));
        tap(page, "本机号码一键登录");
        assertFalse(host.reply(callbackId).getJSONObject("data").getString("token").isEmpty());
        assertTrue(page.isFinishing());
    }

    @Test
    public void getTokenRejectsEachWayOut() throws Exception {
        initialize();
        String first = host.post("PhoneAuth", "getToken", new JSONObject());
        openLoginPage(first);
        String second = host.post("PhoneAuth", "getToken", new JSONObject());
        assertTrue(error(host.reply(first)).startsWith("CANCELLED: "));
        openLoginPage(second).onBackPressed();
        host.run();
        assertTrue(error(host.reply(second)).startsWith("CANCELLED: "));

        String callbackId = host.post("PhoneAuth", "getToken", new JSONObject());
        tap(openLoginPage(callbackId), "切换到其他方式");
        assertTrue(error(host.reply(callbackId)).startsWith("SWITCH: "));

        callbackId = host.post("PhoneAuth", "getToken", new JSONObject().put("scene", "bind"));
        Activity page = openLoginPage(callbackId);
        assertNotNull(find(page.getWindow().getDecorView(), "绑定本机号码"));
        tap(page, "短信绑定");
        assertTrue(error(host.reply(callbackId)).startsWith("SMS: "));
        assertTrue(page.isFinishing());

        simReady(false);
        assertEquals("FAILED: SIM 卡未就绪", error(call("getToken", new JSONObject())));
    }

    @Test
    public void closeClosesTheLoginPage() throws Exception {
        initialize();
        Activity page = openLoginPage(host.post("PhoneAuth", "getToken", new JSONObject()));
        call("close", new JSONObject());
        assertTrue(page.isFinishing());
    }

    @Test
    public void agreementPageTitleBarGetsTheStatusBarHeightOnce() throws Exception {
        initialize();
        tap(openLoginPage(host.post("PhoneAuth", "getToken", new JSONObject())), "《隐私政策》");
        ActivityController<AuthWebVeiwActivity> web = host.launchStarted();
        Activity page = web.get();
        int statusBar = page.getResources().getDimensionPixelSize(
                page.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        View title = page.findViewById(com.mobile.auth.gatewayauth.R.id.authsdk_title_rl);
        assertTrue(statusBar > 0);
        assertEquals(statusBar, title.getPaddingTop());
        web.pause().stop().restart().start().resume();
        assertEquals(statusBar, title.getPaddingTop());
    }
}
