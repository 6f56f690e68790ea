package com.telvizo.checkview;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int cvautoToggle = 2130968845;
        public static final int cvlineColor = 2130968846;
        public static final int cvstrokeWidth = 2130968847;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] CheckView = new int[]{2130968845, 2130968846, 2130968847};
        public static final int CheckView_cvautoToggle = 0;
        public static final int CheckView_cvlineColor = 1;
        public static final int CheckView_cvstrokeWidth = 2;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131886164;
    }
}
