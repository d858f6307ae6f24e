package com.syvitia.diagnosis.output;

public final class R {
    public static final class drawable {
        public static final int bg_cover=0x7f020003;
        public static final int btn_test=0x7f020010;
        public static final int ic_launcher=0x7f02008e;
        public static final int loading_1=0x7f0200a7;
        public static final int loading_10=0x7f0200a8;
        public static final int loading_11=0x7f0200a9;
        public static final int loading_2=0x7f0200aa;
        public static final int loading_3=0x7f0200ab;
        public static final int loading_4=0x7f0200ac;
        public static final int loading_5=0x7f0200ad;
        public static final int loading_6=0x7f0200ae;
        public static final int loading_7=0x7f0200af;
        public static final int loading_8=0x7f0200b0;
        public static final int loading_9=0x7f0200b1;
        public static final int loading_animation_1=0x7f0200b2;
        public static final int loading_animation_2=0x7f0200b3;
        public static final int loading_animation_3=0x7f0200b4;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f080001;
        public static final int activity_vertical_margin=0x7f080002;
    }
    public static final class layout {
        public static final int activity_networkcheck=0x7f030003;
    }
    public static final class id {
        public static final int iv_title=0x7f0b0052;
        public static final int iv_content=0x7f0b0053;
        public static final int bt_operation=0x7f0b0057;
        public static final int iv_animation=0x7f0b0054;
        public static final int tv_other_tip=0x7f0b0055;
        public static final int tv_title=0x7f0b004c;
        public static final int tv_progress_tip=0x7f0b0056;
    }
    public static final class color {
        public static final int title_bg=0x7f0a0042;
        public static final int bt_bg=0x7f0a0002;
        public static final int check_1=0x7f0a0009;
        public static final int check_2=0x7f0a000a;
    }
    public static final class string {
        public static final int title=0x7f0600c4;
        
        public static final int hello_world=0x7f060066;
        public static final int action_settings=0x7f06003f;
        public static final int check=0x7f06004e;
        public static final int check_progress=0x7f06004f;
        public static final int fail=0x7f060062;
        public static final int success=0x7f0600bd;
        public static final int upload=0x7f0600ca;
        public static final int upload_complete=0x7f0600cb;
        public static final int uploading=0x7f0600cc;
        public static final int main_ui=0x7f060070;
    }
    public static final class style {
        public static final int DiagnosisToolTheme=0x7f070010;
        public static final int AppBaseTheme=0x7f070000;
    }
}
