package com.pribevan.eopand.resources;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131624143;

        private string() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131558402;
        public static final int ic_launcher_foreground = 2131558403;
        public static final int ic_launcher_round = 2131558404;

        private mipmap() {
        }
    }

    public static final class color {
        public static final int colorAccent = 2131099695;
        public static final int colorPrimary = 2131099696;
        public static final int colorPrimaryDark = 2131099697;
        public static final int ic_launcher_background = 2131099749;

        private color() {
        }
    }
}
