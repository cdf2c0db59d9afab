package com.calnovo.mediasession;

public final class R {
    private R() {}

    public static final class drawable {

        public static int ic_baseline_forward_30_24 = 2131165307;
        public static int ic_baseline_pause_24 = 2131165308;
        public static int ic_baseline_play_arrow_24 = 2131165309;
        public static int ic_baseline_replay_30_24 = 2131165310;
        public static int ic_baseline_skip_next_24 = 2131165311;
        public static int ic_baseline_skip_previous_24 = 2131165312;
        public static int ic_baseline_stop_24 = 2131165313;
        public static int ic_baseline_volume_up_24 = 2131165314;

        private drawable() {}
    }
}
