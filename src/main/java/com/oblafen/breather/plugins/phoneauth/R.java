package com.oblafen.breather.plugins.phoneauth;

public final class R {
    private R() {}

    public static final class drawable {
        // 一键登录按钮背景,SDK 通过名字查找
        public static int phone_auth_login_button_bg = 2131165337;

        private drawable() {}
    }
}
