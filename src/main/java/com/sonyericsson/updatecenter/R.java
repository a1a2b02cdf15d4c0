package com.sonyericsson.updatecenter;

public final class R {

    public static final class drawable {
        public static final int ic_launcher = 2130837609;
    }

    public static final class string {
        public static final int app_name = 2131427345;
    }

    public static final class style {
        public static final int AppTheme = 2131492865;
    }
}
