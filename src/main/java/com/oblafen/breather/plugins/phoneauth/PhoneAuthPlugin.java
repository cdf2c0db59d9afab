/*
 * Bridges a JS phone-number one-tap login API to the SDK's PhoneNumberAuthHelper. initialize must
 * run first because it creates the helper with the shared tokenResultListener. Before that,
 * isAvailable and prefetch answer available=false and getToken rejects. getToken parks its call in
 * pendingGetTokenCall and rebuilds the SMS entry and page config before opening the page. The
 * listener, the SMS entry click and close each settle that call through takePendingCall, which
 * hands it to one taker only. Rejections carry a CANCELLED, SWITCH, SMS or FAILED prefix for the
 * JS side.
 */
package com.oblafen.breather.plugins.phoneauth;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.mobile.auth.gatewayauth.AuthRegisterViewConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.CustomInterface;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;

/**
 * JS `PhoneAuth` 插件 API 与 SDK 的映射:
 * <ul>
 *   <li>{@code initialize(secret)} → {@link PhoneNumberAuthHelper#getInstance} + {@code setAuthSDKInfo}</li>
 *   <li>{@code prefetch()} → {@code accelerateLoginPage},加速授权页打开(失败降级为不可用)</li>
 *   <li>{@code isAvailable()} → {@code checkEnvAvailable()}</li>
 *   <li>{@code getToken()} → {@code getLoginToken}:600000 成功 / 700000 取消 / 700001 换方式</li>
 *   <li>{@code close()} → {@code quitLoginPage} + {@code removeAuthRegisterViewConfig}</li>
 * </ul>
 */
@CapacitorPlugin(name = "PhoneAuth")
public class PhoneAuthPlugin extends Plugin {

    private static final String TAG = "PhoneAuth";
    /**
     * Key under which the SMS entry view is registered with the helper.
     */
    private static final String SMS_ENTRY_TAG = "breather_sms_entry";
    /**
     * Tag value placed on the title view once the inset is applied, which makes applyTitleBarInset
     * idempotent.
     */
    private static final String INSET_APPLIED = "breather_title_inset_applied";
    private static final String SCENE_BIND = "bind";
    // SDK 打开协议网页所用的 Activity,只对它的标题栏做状态栏避让
    private static final String WEB_ACTIVITY =
        "com.mobile.auth.gatewayauth.activity.AuthWebVeiwActivity";
    /**
     * Both timeouts are in milliseconds and are passed straight to the SDK calls.
     */
    private static final int GET_TOKEN_TIMEOUT_MS = 5000;
    private static final int PREFETCH_TIMEOUT_MS = 3000;

    /**
     * Defaults, replaced by non-empty URLs given to initialize. They are read each time
     * buildAuthUIConfig runs, so new URLs take effect on the next getToken.
     */
    private volatile String termsUrl = "https://www.app-host.example/app/legal/terms?embed=1";
    private volatile String privacyUrl = "https://www.app-host.example/app/legal/privacy?embed=1";

    /**
     * Set only by initialize. Every method treats null as not initialized.
     */
    private PhoneNumberAuthHelper authHelper;
    /**
     * Set only after both SDK calls succeed. If either throws it stays false, and a later
     * initialize repeats both steps.
     */
    private volatile boolean configured;

    /**
     * Keeps the lifecycle callback from being registered more than once.
     */
    private volatile boolean webInsetsFixInstalled;

    // 消费型:回调跨线程唯一获胜取走 pending call,重复回调拿到 null 直接丢弃,防双次 resolve
    private volatile PluginCall pendingGetTokenCall;

    @PluginMethod
    public void initialize(PluginCall call) {
        String secret = call.getString("secret");
        if (TextUtils.isEmpty(secret)) {
            call.reject("FAILED: secret 不能为空");
            return;
        }

        // The URLs are updated before the configured check, so a repeat initialize can still
        // change them.
        String terms = call.getString("termsUrl");
        if (!TextUtils.isEmpty(terms)) {
            termsUrl = terms;
        }
        String privacy = call.getString("privacyUrl");
        if (!TextUtils.isEmpty(privacy)) {
            privacyUrl = privacy;
        }

        // A repeat initialize resolves without calling setAuthSDKInfo again, so a different secret
        // passed later has no effect.
        if (configured) {
            call.resolve();
            return;
        }

        try {
            authHelper = PhoneNumberAuthHelper.getInstance(getContext(), tokenResultListener);
            authHelper.setAuthSDKInfo(secret);
            configured = true;
            call.resolve();
        } catch (Exception e) {
            call.reject("FAILED: " + e.getMessage());
        }
    }

    @PluginMethod
    public void isAvailable(PluginCall call) {
        if (authHelper == null) {
            call.resolve(unavailable());
            return;
        }
        // Answers from the synchronous environment check, whereas prefetch waits for an
        // asynchronous result.
        boolean available = authHelper.checkEnvAvailable();
        JSObject ret = new JSObject();
        ret.put("available", available);
        call.resolve(ret);
    }

    /**
     * 预加载一键登录页,减少之后拉起授权页的等待。
     *
     * <p>失败或异常时返回 unavailable。
     */
    @PluginMethod
    public void prefetch(PluginCall call) {
        if (authHelper == null) {
            call.resolve(unavailable());
            return;
        }
        try {
            // Success and failure both resolve and never reject, so JS only ever sees available
            // true or false.
            authHelper.accelerateLoginPage(PREFETCH_TIMEOUT_MS, new PreLoginResultListener() {
                @Override
                public void onTokenSuccess(String vendor) {
                    JSObject ret = new JSObject();
                    ret.put("available", true);
                    call.resolve(ret);
                }

                @Override
                public void onTokenFailed(String vendor, String error) {
                    call.resolve(unavailable());
                }
            });
        } catch (Exception e) {
            Log.w(TAG, "prefetch 异常,降级为不可用", e);
            call.resolve(unavailable());
        }
    }

    @PluginMethod
    public void getToken(PluginCall call) {
        // Unlike isAvailable and prefetch, getToken rejects here rather than returning
        // unavailable.
        if (authHelper == null) {
            call.reject("FAILED: 尚未 initialize");
            return;
        }

        // 绑定模式下改用绑定相关的文案
        final boolean bindMode = SCENE_BIND.equals(call.getString("scene"));

        // 上个未完成就被新请求取代(用户多次调用),先把旧的拒掉避免它一直挂着
        PluginCall previous = takePendingCall();
        // The superseded caller is rejected, not left hanging, so its JS promise settles.
        if (previous != null) {
            previous.reject("CANCELLED: 被新的取号请求取代");
        }

        // 首次调用时注册协议网页标题栏的避让处理
        ensureWebViewInsetsFix();

        // 先关掉可能残留的授权页,再登记本次请求
        authHelper.quitLoginPage();

        // 之后直到用户取消 / 成功 / 失败前都由该 call 等待结果
        pendingGetTokenCall = call;

        // 每次取号前都重建配置,保证 bindMode 改变能立即生效
        authHelper.removeAuthRegisterViewConfig();
        // The previous registration is removed first, so exactly one entry exists, labelled for
        // the current bindMode.
        authHelper.addAuthRegistViewConfig(SMS_ENTRY_TAG, buildSmsEntryConfig(bindMode));
        authHelper.setAuthUIConfig(buildAuthUIConfig(bindMode));
        // Returns without waiting. The outcome reaches pendingGetTokenCall later through
        // tokenResultListener, the SMS entry or close.
        authHelper.getLoginToken(getContext(), GET_TOKEN_TIMEOUT_MS);
    }

    @PluginMethod
    public void close(PluginCall call) {
        if (authHelper != null) {
            authHelper.quitLoginPage();
            authHelper.removeAuthRegisterViewConfig();
        }
        // Quitting the page fires no listener, so close settles a waiting getToken call itself.
        PluginCall pending = takePendingCall();
        // If nothing was waiting, only this close call is resolved.
        if (pending != null) {
            pending.reject("CANCELLED: 授权页已关闭");
        }
        // close resolves even when initialize never ran.
        call.resolve();
    }

    /**
     * A single instance, created with the plugin and handed to getInstance, so every token result
     * from the helper arrives here.
     */
    private final TokenResultListener tokenResultListener = new TokenResultListener() {
        /**
         * 只有成功 code 才消费 pending call;其他 code(如授权页已拉起)不处理,继续等待最终结果。
         */
        @Override
        public void onTokenSuccess(String rawJson) {
            TokenRet ret;
            try {
                ret = TokenRet.fromJson(rawJson);
            } catch (Exception e) {
                // An unparsable success payload still consumes the waiting call, so it cannot
                // hang.
                PluginCall call = takePendingCall();
                if (call != null) {
                    call.reject("FAILED: " + e.getMessage());
                }
                return;
            }
            // Only code 600000 reaches the resolve branch: it resolves {token}. Any other success
            // code leaves the call parked.
            if (isSuccessCode(ret.getCode())) {
                PluginCall call = takePendingCall();
                if (call != null) {
                    JSObject data = new JSObject();
                    data.put("token", ret.getToken());
                    call.resolve(data);
                }
            }
        }

        @Override
        public void onTokenFailed(String rawJson) {
            // Takes the call before parsing, so even an unparsable failure settles it. A null
            // means close, the SMS entry or a newer getToken has already settled it.
            PluginCall call = takePendingCall();
            if (call == null) {
                return;
            }
            try {
                TokenRet ret = TokenRet.fromJson(rawJson);
                String code = ret.getCode();
                // 700000 = 用户取消,700001 = 用户选择其他登录方式,其余一律按失败处理
                if ("700000".equals(code)) {
                    call.reject("CANCELLED: 用户取消授权");
                } else if ("700001".equals(code)) {
                    call.reject("SWITCH: 用户选择其他登录方式");
                } else {
                    // Any code other than 700000 or 700001, for example a timeout code, becomes
                    // FAILED with the SDK's message.
                    call.reject("FAILED: " + ret.getMsg());
                }
            } catch (Exception e) {
                call.reject("FAILED: " + e.getMessage());
            }
        }
    };

    /** 取出并清空 pendingGetTokenCall(消费型),保证重复回调不会 resolve 两次。 */
    private synchronized PluginCall takePendingCall() {
        // The read and the clear happen under the plugin's monitor, so when two callbacks race,
        // one gets the call and the other gets null.
        PluginCall call = pendingGetTokenCall;
        pendingGetTokenCall = null;
        return call;
    }

    private static JSObject unavailable() {
        JSObject ret = new JSObject();
        ret.put("available", false);
        return ret;
    }

    private static boolean isSuccessCode(String code) {
        // The single code treated as a token success. All others keep waiting in onTokenSuccess.
        return "600000".equals(code);
    }

    /**
     * 取 SDK 内置的返回箭头 {@code authsdk_return_bg} 并染成指定颜色,使其在浅色导航栏上可见。
     * <p>找不到资源时返回 null,由 SDK 使用默认图。
     */
    private Drawable loadTintedBackArrow(int tintColor) {
        Context ctx = getContext();
        // The SDK's drawable is resolved by name at runtime in the app's package, and an id of 0
        // means no such resource.
        int id = ctx.getResources().getIdentifier("authsdk_return_bg", "drawable", ctx.getPackageName());
        if (id == 0) {
            Log.w(TAG, "返回箭头: 找不到 authsdk_return_bg, 回落 SDK 默认图");
            return null;
        }
        Drawable base = ContextCompat.getDrawable(ctx, id);
        if (base == null) return null;
        // mutate keeps the tint from leaking into other drawables that share this resource's
        // constant state.
        Drawable tinted = DrawableCompat.wrap(base.mutate());
        DrawableCompat.setTint(tinted, tintColor);
        return tinted;
    }

    /**
     * 构建授权页上的"短信登录 / 短信绑定"入口,点击后关闭授权页并以 {@code SMS:} 拒绝当前取号请求。
     */
    private AuthRegisterViewConfig buildSmsEntryConfig(boolean bind) {
        Context ctx = getContext();
        TextView tv = new TextView(ctx);
        tv.setText(bind ? "短信绑定" : "短信登录");
        tv.setTextColor(Color.parseColor("#C5836A"));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setGravity(Gravity.CENTER);
        // Rounds pixel padding down via dp. At density 3.0, 12 dp becomes 36 px and 8 dp becomes
        // 24 px.
        int hPad = dp(ctx, 12);
        int vPad = dp(ctx, 8);
        tv.setPadding(hPad, vPad, hPad, vPad);
        // 靠父容器右侧、垂直居中
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.rightMargin = dp(ctx, 8);
        tv.setLayoutParams(lp);

        return new AuthRegisterViewConfig.Builder()
            .setView(tv)
            .setRootViewId(1)
            .setCustomInterface(new CustomInterface() {
                @Override
                public void onClick(Context context) {
                    // 用户选择短信方式:关闭授权页并拒绝当前请求
                    authHelper.quitLoginPage();
                    // Quitting the page fires no token listener, so the click settles the call
                    // itself. If the call is already gone, nothing is rejected.
                    PluginCall call = takePendingCall();
                    if (call != null) {
                        call.reject("SMS: 用户选择短信验证码方式");
                    }
                }
            })
            .build();
    }

    private static int dp(Context ctx, int v) {
        float density = ctx.getResources().getDisplayMetrics().density;
        // The cast truncates: 3 dp at density 2.625 gives 7.875, which becomes 7 px.
        return (int) (v * density);
    }

    /**
     * 注册一次 Activity 生命周期回调:协议网页 Activity(AuthWebVeiwActivity)创建或可见时,
     * 给其标题栏补上状态栏高度的避让。
     */
    private void ensureWebViewInsetsFix() {
        if (webInsetsFixInstalled) return;
        Context app = getContext().getApplicationContext();
        // When the application context is not an Application, nothing is registered and the flag
        // stays false, so the next getToken tries again.
        if (!(app instanceof Application)) return;
        ((Application) app).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Matches by fully qualified class name string, because the SDK's activity class
                // is not referenced directly.
                if (!WEB_ACTIVITY.equals(activity.getClass().getName())) return;
                applyTitleBarInset(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // 页面可见时再尝试一次,兜住 onCreate 时布局尚未建好的情况;已应用过的靠 tag 跳过
                if (WEB_ACTIVITY.equals(activity.getClass().getName())) {
                    applyTitleBarInset(activity);
                }
            }

            // The remaining lifecycle events are not needed and are left empty.
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivityResumed(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            @Override public void onActivityDestroyed(Activity activity) {}
        });
        // Set only after a successful registration.
        webInsetsFixInstalled = true;
    }

    /**
     * 给标题容器 {@code authsdk_title_rl} 的 paddingTop 加上系统状态栏高度,固定高度时同步加高,
     * 使标题内容下移到状态栏之下。幂等靠容器 tag。
     */
    private static void applyTitleBarInset(Activity activity) {
        // Looks up the SDK's title container by name in the activity's package. An id of 0 means
        // the layout has no such id.
        int titleId = activity.getResources().getIdentifier("authsdk_title_rl", "id", activity.getPackageName());
        if (titleId == 0) {
            Log.w(TAG, "标题栏 inset: 找不到 authsdk_title_rl 资源 id, 跳过");
            return;
        }
        View title = activity.findViewById(titleId);
        if (title == null) {
            Log.w(TAG, "标题栏 inset: findViewById 拿不到 view(布局可能还没建好), 跳过");
            return;
        }
        // Keeps onActivityCreated and onActivityStarted from adding the status bar height twice.
        if (INSET_APPLIED.equals(title.getTag())) return;

        int statusBar = 0;
        // Reads the platform dimension from the android package. A missing id leaves statusBar at
        // 0, and the next check skips.
        int statusId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusId > 0) {
            statusBar = activity.getResources().getDimensionPixelSize(statusId);
        }
        if (statusBar <= 0) {
            Log.w(TAG, "标题栏 inset: 取不到状态栏高度, 跳过");
            return;
        }

        // 记下原有的固定高度(非固定高度时为 0)
        ViewGroup.LayoutParams lp = title.getLayoutParams();
        // WRAP_CONTENT and MATCH_PARENT are negative, so only a real pixel height counts as fixed.
        int baseHeight = (lp != null && lp.height > 0) ? lp.height : 0;

        // 上方补状态栏留白
        title.setPadding(
            title.getPaddingLeft(),
            title.getPaddingTop() + statusBar,
            title.getPaddingRight(),
            title.getPaddingBottom()
        );

        // 固定高度时同步加上状态栏高度,保证内容区不被压缩
        if (baseHeight > 0 && lp != null) {
            // Example: a fixed height of 132 px with a 72 px status bar becomes 204 px, while the
            // padding top grows by 72, so the content still gets 132 px.
            lp.height = baseHeight + statusBar;
            title.setLayoutParams(lp);
        } else {
            // 非固定高度时不动 layout 参数,只请求重新布局
            title.requestLayout();
        }

        // The tag is set only after success, so an early-exit attempt in onCreate can still
        // succeed in onStart.
        title.setTag(INSET_APPLIED);
        Log.i(TAG, "标题栏 inset 已应用: statusBar=" + statusBar + " baseHeight=" + baseHeight);
    }

    /**
     * 一键登录授权页的界面配置:暖纸底色、深色文字、隐藏 logo,文案按登录 / 绑定模式切换。
     */
    private AuthUIConfig buildAuthUIConfig(boolean bind) {
        // Button text uses the literal 0xFFFFFCF7 instead of one of these named colours.
        int pageBg       = Color.parseColor("#FAF6F0"); // 暖纸底
        int inkDark      = Color.parseColor("#2A2722"); // 暖墨炭:主文字 / 返回箭头
        int inkGrey      = Color.parseColor("#8A8377"); // 协议灰
        int accent       = Color.parseColor("#C5836A"); // 协议链接色

        // 返回箭头染成 inkDark;同一 Drawable 同时用于原生页和协议网页的导航栏
        Drawable backArrow = loadTintedBackArrow(inkDark);

        // The privacy links use the current termsUrl and privacyUrl, so values from a later
        // initialize show on the next getToken.
        AuthUIConfig.Builder builder = new AuthUIConfig.Builder()
            .setNavColor(pageBg)
            .setPageBackgroundDrawable(new ColorDrawable(pageBg))
            .setStatusBarColor(pageBg)
            .setLightColor(true)
            .setNavText("")
            .setNavTextColor(inkDark)
            .setLogoHidden(true)
            .setNumberColor(inkDark)
            .setNumberSizeDp(22)
            .setSloganText(bind ? "请确认绑定手机号码" : "确认本机号码后登录")
            .setSloganTextColor(inkDark)
            .setSloganTextSizeDp(16)
            .setLogBtnText(bind ? "绑定本机号码" : "本机号码一键登录")
            .setLogBtnTextColor(0xFFFFFCF7)
            .setLogBtnBackgroundPath("phone_auth_login_button_bg")
            .setWebNavColor(pageBg)
            .setWebNavTextColor(inkDark)
            .setWebNavTextSizeDp(18)
            .setWebViewStatusBarColor(pageBg)
            // 协议复选框默认勾选,且不弹出协议确认框
            .setPrivacyState(true)
            .setPrivacyAlertIsNeedShow(false)
            .setAppPrivacyColor(inkGrey, accent)
            .setAppPrivacyOne("《用户协议》", termsUrl)
            .setAppPrivacyTwo("《隐私政策》", privacyUrl)
            .setSwitchAccHidden(false)
            .setSwitchAccTextColor(inkDark)
            .setSwitchAccTextSizeDp(14)
            .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // If the arrow could not be loaded, both navigation bars keep the SDK's default return
        // image.
        if (backArrow != null) {
            builder.setNavReturnImgDrawable(backArrow);
            builder.setWebNavReturnImgDrawable(backArrow);
        }
        return builder.create();
    }
}
