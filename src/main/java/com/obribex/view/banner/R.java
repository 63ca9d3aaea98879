package com.obribex.view.banner;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int banner_autoMs = 2130968654;
        public static final int banner_isAuto = 2130968657;
        public static final int banner_itemMargin = 2130968658;
        public static final int banner_onlyOneVisible = 2130968660;
        public static final int banner_pagerPaddingLeft = 2130968662;
        public static final int banner_pagerPaddingRight = 2130968663;
        public static final int banner_w2h = 2130968664;
    }

    public static final class id {
        private id() {
        }

        public static final int tag_position = 2131296847;
    }

    public static final class integer {
        private integer() {
        }

        public static final int banner_view_auto_duration = 2131361795;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int Banner_banner_autoMs = 0;
        public static final int Banner_banner_auto_play = 1;
        public static final int Banner_banner_interval = 2;
        public static final int Banner_banner_isAuto = 3;
        public static final int Banner_banner_loop = 4;
        public static final int Banner_banner_orientation = 5;
        public static final int Banner_banner_pagerPaddingLeft = 6;
        public static final int Banner_banner_pagerPaddingRight = 7;
        public static final int Banner_banner_w2h = 8;
        public static final int BannerIndicator_banner_itemMargin = 0;
        public static final int BannerIndicator_banner_onlyOneVisible = 1;
        public static final int[] Banner = {
                2130968654, 2130968655, 2130968656, 2130968657, 2130968659, 2130968661,
                2130968662, 2130968663, 2130968664
        };
        public static final int[] BannerIndicator = {
                2130968658, 2130968660
        };
    }
}
