package com.oblafen.breather;

public final class R {
    private R() {}

    public static final class color {
        public static int auth_sdk_bg = 2131034141;
        public static int ic_launcher_background = 2131034184;
        private color() {}
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131165321;
        public static int ic_launcher_foreground = 2131165322;
        public static int splash = 2131165338;
        public static int startup_background = 2131165339;
        public static int startup_brand = 2131165340;
        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131492864;
        public static int ic_launcher_foreground = 2131492865;
        public static int ic_launcher_round = 2131492866;
        private mipmap() {}
    }

    public static final class layout {
        public static int activity_main = 2131427356;
        private layout() {}
    }

    public static final class string {
        public static int app_name = 2131623964;
        public static int custom_url_scheme = 2131623992;
        public static int package_name = 2131623997;
        public static int title_activity_main = 2131624000;
        private string() {}
    }

    public static final class style {
        public static int AppTheme = 2131689477;
        public static int AppTheme_NoActionBar = 2131689478;
        public static int AppTheme_NoActionBarLaunch = 2131689479;
        public static int AuthSdkWebTheme = 2131689480;
        private style() {}
    }

    public static final class xml {
        public static int config = 2131820545;
        public static int file_paths = 2131820546;
        private xml() {}
    }
}
