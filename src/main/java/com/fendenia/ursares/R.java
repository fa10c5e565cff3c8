package com.fendenia.ursares;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 2131034145;
        public static int colorAccent = 2131034164;
        public static int ic_launcher_background = 2131034243;
        public static int purple_200 = 2131035170;
        public static int purple_500 = 2131035171;
        public static int purple_700 = 2131035172;
        public static int teal_200 = 2131035186;
        public static int teal_700 = 2131035187;
        public static int white = 2131035192;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_notification = 2131165384;
        public static int ic_notification_big = 2131165385;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558402;
        public static int ic_launcher_foreground = 2131558404;
        public static int ic_launcher_round = 2131558405;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131755043;
        public static int default_notification_channel_id = 2131755103;

        private string() {
        }
    }
}
