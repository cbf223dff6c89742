package io.dcloud.uni_modules.xwq_mlkit_scan_code;

public final class R {
    private R() {}
    public static final class color {
        private color() {}
        public static int colorAccent=0x7f05002b;
        public static int colorBlack=0x7f05002c;
        public static int colorHeader=0x7f05002d;
        public static int colorPrimary=0x7f05002e;
        public static int colorPrimaryDark=0x7f05002f;
        public static int colorWhite=0x7f050030;
    }
    public static final class drawable {
        private drawable() {}
        public static int back=0x7f070052;
        public static int close=0x7f07005b;
        public static int flashlight_off=0x7f0700ca;
        public static int flashlight_on=0x7f0700cb;
        public static int icon_scan_line=0x7f0700d5;
        public static int light_close=0x7f0700dd;
        public static int light_open=0x7f0700de;
        public static int photo=0x7f0700ef;
        public static int photo_open=0x7f0700f0;
    }
    public static final class id {
        private id() {}
        public static int asml_wrap=0x7f08004c;
        public static int bottom_content=0x7f080056;
        public static int camera_preview=0x7f080062;
        public static int flashlight=0x7f0800c2;
        public static int flashlight_wrap=0x7f0800c3;
        public static int footer_asml=0x7f0800c6;
        public static int footer_recognition=0x7f0800c7;
        public static int header_back=0x7f080103;
        public static int ivPic=0x7f08011d;
        public static int overlay=0x7f080144;
        public static int relative_layout=0x7f080164;
        public static int scan_box_wrap=0x7f08016f;
        public static int senter_box=0x7f080182;
        public static int senter_box_bg=0x7f080183;
        public static int text_asml=0x7f0801bd;
        public static int text_flashlight=0x7f0801bf;
        public static int top_content=0x7f0801ca;
    }
    public static final class layout {
        private layout() {}
        public static int scan_code_activity=0x7f0b005e;
        public static int scan_code_activity_fllow_ios=0x7f0b005f;
        public static int scan_code_activity_tm=0x7f0b0060;
    }
    public static final class raw {
        private raw() {}
        public static int scan_audio=0x7f0e0001;
    }
}
