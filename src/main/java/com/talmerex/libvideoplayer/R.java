package com.talmerex.libvideoplayer;

public final class R {
    private R() {}

    public static final class attr {
        public static int colorPrimaryVariant = 2130968870;

        private attr() {}
    }

    public static final class color {
        public static int black = 2131099688;
        public static int purple_200 = 2131100474;
        public static int purple_500 = 2131100475;
        public static int purple_700 = 2131100476;
        public static int teal_200 = 2131100500;
        public static int teal_700 = 2131100501;
        public static int white = 2131100508;

        private color() {}
    }

    public static final class string {
        public static int app_name = 2131820572;

        private string() {}
    }
}
