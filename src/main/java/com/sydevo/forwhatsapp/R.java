package com.sydevo.forwhatsapp;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
        public static final int ambilwarna_hsvHeight=0x7f050003;
        public static final int ambilwarna_hsvWidth=0x7f050004;
        public static final int ambilwarna_hueWidth=0x7f050005;
        public static final int ambilwarna_spacer=0x7f050006;
        public static final int image_thumb_size=0x7f050002;
    }
    public static final class drawable {
        public static final int ambilwarna_arrow_down=0x7f020000;
        public static final int ambilwarna_arrow_right=0x7f020001;
        public static final int ambilwarna_cursor=0x7f020002;
        public static final int ambilwarna_hue=0x7f020003;
        public static final int ambilwarna_target=0x7f020004;
        public static final int bg_btn_off=0x7f020005;
        public static final int bg_btn_on=0x7f020006;
        public static final int bg_radio_on=0x7f020007;
        public static final int bg_ready_off=0x7f020008;
        public static final int bg_ready_on=0x7f020009;
        public static final int bot_bg=0x7f02000a;
        public static final int btn_back=0x7f02000b;
        public static final int btn_camera=0x7f02000c;
        public static final int btn_color=0x7f02000d;
        public static final int btn_draw=0x7f02000e;
        public static final int btn_exit=0x7f02000f;
        public static final int btn_gallery=0x7f020010;
        public static final int btn_path=0x7f020011;
        public static final int btn_settings=0x7f020012;
        public static final int btn_share=0x7f020013;
        public static final int btn_text=0x7f020014;
        public static final int btn_websearch=0x7f020015;
        public static final int btn_whatsapp=0x7f020016;
        public static final int button_background=0x7f020017;
        public static final int default_banner=0x7f020018;
        public static final int hlogo=0x7f020019;
        public static final int hlogo_small=0x7f02001a;
        public static final int icon=0x7f02001b;
        public static final int imageview_border=0x7f02001c;
        public static final int radio_animal=0x7f02001d;
        public static final int radio_explorer=0x7f02001e;
        public static final int radio_faces=0x7f02001f;
        public static final int radio_memes=0x7f020020;
        public static final int radio_sent=0x7f020021;
        public static final int radio_smileys=0x7f020022;
        public static final int ready_button_background=0x7f020023;
        public static final int splash_bg=0x7f020024;
        public static final int toggle_button_background=0x7f020025;
        public static final int top_bg=0x7f020026;
        public static final int vlogo=0x7f020027;
    }
    public static final class id {
        public static final int action_settings=0x7f09002a;
        public static final int action_share=0x7f09002b;
        public static final int ad=0x7f090003;
        public static final int ambilwarna_cursor=0x7f090007;
        public static final int ambilwarna_state=0x7f090009;
        public static final int ambilwarna_target=0x7f090008;
        public static final int ambilwarna_viewContainer=0x7f090004;
        public static final int ambilwarna_viewHue=0x7f090006;
        public static final int ambilwarna_viewSatBri=0x7f090005;
        public static final int ambilwarna_warnaBaru=0x7f09000b;
        public static final int ambilwarna_warnaLama=0x7f09000a;
        public static final int animalsButton=0x7f090011;
        public static final int backButton=0x7f090021;
        public static final int botColorButton=0x7f09001e;
        public static final int botText=0x7f09001d;
        public static final int botTextLayout=0x7f09001c;
        public static final int cameraButton=0x7f090016;
        public static final int categoriesGroup=0x7f09000c;
        public static final int exitAppButton=0x7f090029;
        public static final int explorerButton=0x7f090012;
        public static final int explorerLayout=0x7f090014;
        public static final int facesButton=0x7f090010;
        public static final int fragmentView=0x7f090000;
        public static final int galleryButton=0x7f090015;
        public static final int horizontalScrollView1=0x7f090020;
        public static final int image=0x7f090027;
        public static final int logoView=0x7f090001;
        public static final int memesButton=0x7f09000f;
        public static final int otherAdView=0x7f090026;
        public static final int pictureView=0x7f090018;
        public static final int picturesBrowser=0x7f090013;
        public static final int progressBar1=0x7f090002;
        public static final int readyButton=0x7f09001f;
        public static final int sentButton=0x7f09000d;
        public static final int shareAppButton=0x7f090028;
        public static final int sharePicButton=0x7f090022;
        public static final int smileysButton=0x7f09000e;
        public static final int textButton=0x7f090024;
        public static final int thumb=0x7f090025;
        public static final int topColorButton=0x7f09001b;
        public static final int topText=0x7f09001a;
        public static final int topTextLayout=0x7f090019;
        public static final int websearchButton=0x7f090017;
        public static final int whatsappButton=0x7f090023;
    }
    public static final class layout {
        public static final int activity_master=0x7f030000;
        public static final int activity_splash=0x7f030001;
        public static final int admob_view=0x7f030002;
        public static final int ambilwarna_dialog=0x7f030003;
        public static final int fragment_browser=0x7f030004;
        public static final int fragment_image=0x7f030005;
        public static final int image_layout=0x7f030006;
        public static final int ownad_view=0x7f030007;
        public static final int service_layout=0x7f030008;
        public static final int titlebar=0x7f030009;
    }
    public static final class menu {
        public static final int image=0x7f080000;
        public static final int main=0x7f080001;
        public static final int splash=0x7f080002;
    }
    public static final class string {
        public static final int action_settings=0x7f060001;
        public static final int action_share=0x7f060002;
        public static final int admob_id=0x7f060006;
        public static final int animals_txt=0x7f06000b;
        public static final int app_name=0x7f060000;
        public static final int back_txt=0x7f06000d;
        public static final int camera_txt=0x7f060015;
        public static final int desc_external=0x7f060021;
        public static final int desc_quantity=0x7f060027;
        public static final int desc_service=0x7f060024;
        public static final int explorer_txt=0x7f06000c;
        public static final int faces_txt=0x7f06000a;
        public static final int gallery_txt=0x7f060014;
        public static final int memes_txt=0x7f060009;
        public static final int no=0x7f06001a;
        public static final int no_network_message=0x7f060018;
        public static final int no_network_title=0x7f060017;
        public static final int pick_color=0x7f06001c;
        public static final int pref_boot=0x7f06001e;
        public static final int pref_external=0x7f06001f;
        public static final int pref_quantity=0x7f060025;
        public static final int pref_service=0x7f060022;
        public static final int pref_stamp=0x7f06001d;
        public static final int ready_txt=0x7f06001b;
        public static final int select_picture=0x7f060013;
        public static final int sent_txt=0x7f060007;
        public static final int share_app=0x7f060005;
        public static final int share_txt=0x7f06000e;
        public static final int share_via=0x7f060012;
        public static final int smileys_txt=0x7f060008;
        public static final int text_txt=0x7f060010;
        public static final int title_activity_image=0x7f060004;
        public static final int title_activity_main=0x7f060003;
        public static final int title_external=0x7f060020;
        public static final int title_quantity=0x7f060026;
        public static final int title_service=0x7f060023;
        public static final int type_hint=0x7f060011;
        public static final int websearch_txt=0x7f060016;
        public static final int whatsapp_txt=0x7f06000f;
        public static final int yes=0x7f060019;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
        public static final int ButtonStyle=0x7f070003;
        public static final int ImageViewBorder=0x7f070002;
        public static final int MainArea=0x7f070006;
        public static final int ReadyButtonStyle=0x7f070004;
        public static final int TextArea=0x7f070007;
        public static final int ToggleButtonStyle=0x7f070005;
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
    }
}
