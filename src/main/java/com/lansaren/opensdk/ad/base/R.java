package com.lansaren.opensdk.ad.base;

public final class R {

    private R() {
    }

    public static final class drawable {
        public static final int progressbar = 2131231029;

        private drawable() {
        }
    }

    public static final class layout {
        public static final int applovin_media_view = 2131558428;
        public static final int dialog_loading = 2131558439;

        private layout() {
        }
    }

    public static final class style {
        public static final int loadDialog = 2131952058;

        private style() {
        }
    }

    public static final class string {
        public static final int ad_failed_to_load = 2131886114;

        private string() {
        }
    }

    public static final class id {
        public static final int applovin_media_image = 2131361879;
        public static final int native_ad_bg_layout = 2131362125;
        public static final int native_ad_call_btn = 2131362126;
        public static final int native_ad_choices_framelayout = 2131362127;
        public static final int native_ad_close_btn = 2131362128;
        public static final int native_ad_desc = 2131362130;
        public static final int native_ad_icon = 2131362131;
        public static final int native_ad_media_layout = 2131362133;
        public static final int native_ad_title = 2131362134;
        public static final int rotateloading = 2131362195;

        private id() {
        }
    }
}
