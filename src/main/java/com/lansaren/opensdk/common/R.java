package com.lansaren.opensdk.common;

public final class R {

    private R() {
    }

    public static final class id {

        private id() {
        }

        public static final int native_ad_bg_layout = 0x7f0a014d;
        public static final int native_ad_call_btn = 0x7f0a014e;
        public static final int native_ad_choices_framelayout = 0x7f0a014f;
        public static final int native_ad_close_btn = 0x7f0a0150;
        public static final int native_ad_icon = 0x7f0a0153;
        public static final int native_ad_desc = 0x7f0a0152;
        public static final int native_ad_media_layout = 0x7f0a0155;
        public static final int native_ad_title = 0x7f0a0156;
    }

    public static final class style {

        private style() {
        }

        public static final int loadDialog = 0x7f1301ba;
    }

    public static final class string {
        private string() {
        }

        public static final int ad_failed_to_load = 0x7f120022;
    }
}
