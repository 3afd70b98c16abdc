package com.wellebex.logcollector;

public final class R {

    public static final class string {
        public static final int app_name = 2131165215;
        public static final int applogColloctor = 2131165217;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131361853;
        public static final int AppTheme = 2131361980;
    }
}
