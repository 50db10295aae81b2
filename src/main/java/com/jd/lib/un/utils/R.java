package com.jd.lib.un.utils;

public final class R {
    private R() {
    }


    public static final class string {
        private string() {
        }

        public static final int app_name = 2131624000;
        public static final int privateKeyP2 = 2131624239;
    }

    public static final class id {
        private id() {
        }
        public static final int un_status_bar_view = 2131231449;
    }

    public static final class color {
        private color() {
        }
        public static final int status_bar_bg = 2131034701;
        public static final int status_bar_bg_light = 2131034702;
    }
}
