package com.sylemex.gallery.glamour.choieunjung;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int icon_back=0x7f020001;
        public static final int icon_browser=0x7f020002;
        public static final int icon_customer=0x7f020003;
        public static final int icon_finish=0x7f020004;
        public static final int icon_home=0x7f020005;
        public static final int icon_on=0x7f020006;
        public static final int icon_refresh=0x7f020007;
        public static final int icon_top=0x7f020008;
        public static final int intro=0x7f020009;
        public static final int intro2=0x7f02000a;
        public static final int linkicon=0x7f02000b;
        public static final int marketicon=0x7f02000c;
    }
    public static final class id {
        public static final int button1=0x7f060009;
        public static final int button2=0x7f06000a;
        public static final int imageView1=0x7f060005;
        public static final int item01=0x7f06000b;
        public static final int item02=0x7f06000c;
        public static final int item03=0x7f06000d;
        public static final int item04=0x7f06000e;
        public static final int item05=0x7f06000f;
        public static final int item06=0x7f060010;
        public static final int ivIntroImage=0x7f060000;
        public static final int linearLayout0=0x7f060003;
        public static final int linearLayout1=0x7f060004;
        public static final int linearLayout2=0x7f060008;
        public static final int progressBar1=0x7f060002;
        public static final int textView1=0x7f060006;
        public static final int textView2=0x7f060007;
        public static final int webView1=0x7f060001;
    }
    public static final class layout {
        public static final int blank=0x7f030000;
        public static final int intro=0x7f030001;
        public static final int main=0x7f030002;
        public static final int popup2=0x7f030003;
        public static final int test=0x7f030004;
    }
    public static final class menu {
        public static final int menu=0x7f050000;
    }
    public static final class string {
        public static final int _FEEDBACK_URL=0x7f04001a;
        public static final int _HEALTH_URL=0x7f04001b;
        public static final int _NOTIFY_ID=0x7f040019;
        public static final int _REG_URL=0x7f040017;
        public static final int _SENDER_ID=0x7f040015;
        public static final int _SERVER_URL=0x7f040016;
        public static final int _UNREG_URL=0x7f040018;
        public static final int already_registered=0x7f040005;
        public static final int app_code=0x7f040002;
        public static final int app_name=0x7f040000;
        public static final int app_site=0x7f040001;
        public static final int cs_number=0x7f040003;
        public static final int error_config=0x7f040004;
        public static final int gcm_deleted=0x7f04000b;
        public static final int gcm_error=0x7f040009;
        public static final int gcm_message=0x7f040008;
        public static final int gcm_recoverable_error=0x7f04000a;
        public static final int gcm_registered=0x7f040006;
        public static final int gcm_unregistered=0x7f040007;
        public static final int options_clear=0x7f040013;
        public static final int options_exit=0x7f040014;
        public static final int options_register=0x7f040011;
        public static final int options_unregister=0x7f040012;
        public static final int server_register_error=0x7f04000f;
        public static final int server_registered=0x7f04000d;
        public static final int server_registering=0x7f04000c;
        public static final int server_unregister_error=0x7f040010;
        public static final int server_unregistered=0x7f04000e;
    }
}
