// Stand-in for the one-tap sign-in SDK (not served by any registry): only what the app calls.
package com.mobile.auth.gatewayauth;

import android.graphics.drawable.Drawable;

/**
 * The look of the login page and the agreement page. The pages show the texts and drawables kept
 * here; colours, sizes and the other values that no page of this stand-in shows are dropped.
 */
public class AuthUIConfig {
    String navText = "";
    String sloganText = "";
    String logBtnText = "";
    String logBtnBackgroundPath;
    boolean switchAccHidden;
    String privacyOneName;
    String privacyOneUrl;
    String privacyTwoName;
    String privacyTwoUrl;
    Drawable pageBackgroundDrawable;
    Drawable navReturnImgDrawable;

    public static class Builder {
        private final AuthUIConfig config = new AuthUIConfig();

        public Builder setNavText(String text) {
            config.navText = text;
            return this;
        }

        public Builder setSloganText(String text) {
            config.sloganText = text;
            return this;
        }

        public Builder setLogBtnText(String text) {
            config.logBtnText = text;
            return this;
        }

        /** The name of a drawable of the app, looked up when the page is shown. */
        public Builder setLogBtnBackgroundPath(String name) {
            config.logBtnBackgroundPath = name;
            return this;
        }

        public Builder setSwitchAccHidden(boolean hidden) {
            config.switchAccHidden = hidden;
            return this;
        }

        public Builder setAppPrivacyOne(String name, String url) {
            config.privacyOneName = name;
            config.privacyOneUrl = url;
            return this;
        }

        public Builder setAppPrivacyTwo(String name, String url) {
            config.privacyTwoName = name;
            config.privacyTwoUrl = url;
            return this;
        }

        public Builder setPageBackgroundDrawable(Drawable drawable) {
            config.pageBackgroundDrawable = drawable;
            return this;
        }

        public Builder setNavReturnImgDrawable(Drawable drawable) {
            config.navReturnImgDrawable = drawable;
            return this;
        }

        public Builder setNavColor(int color) { return this; }
        public Builder setStatusBarColor(int color) { return this; }
        public Builder setLightColor(boolean light) { return this; }
        public Builder setNavTextColor(int color) { return this; }
        public Builder setLogoHidden(boolean hidden) { return this; }
        public Builder setNumberColor(int color) { return this; }
        public Builder setNumberSizeDp(int size) { return this; }
        public Builder setSloganTextColor(int color) { return this; }
        public Builder setSloganTextSizeDp(int size) { return this; }
        public Builder setLogBtnTextColor(int color) { return this; }
        public Builder setWebNavColor(int color) { return this; }
        public Builder setWebNavTextColor(int color) { return this; }
        public Builder setWebNavTextSizeDp(int size) { return this; }
        public Builder setWebViewStatusBarColor(int color) { return this; }
        public Builder setPrivacyState(boolean checked) { return this; }
        public Builder setPrivacyAlertIsNeedShow(boolean show) { return this; }
        public Builder setAppPrivacyColor(int base, int link) { return this; }
        public Builder setSwitchAccTextColor(int color) { return this; }
        public Builder setSwitchAccTextSizeDp(int size) { return this; }
        public Builder setScreenOrientation(int orientation) { return this; }
        public Builder setWebNavReturnImgDrawable(Drawable drawable) { return this; }

        public AuthUIConfig create() {
            return config;
        }
    }
}
