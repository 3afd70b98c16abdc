package com.wellebex.gesturepasswordgmu;

public final class R {
    public static final class anim {
        public static final int hlgb_loading_animation = 2130968586;
        public static final int hlgb_slide_in_left = 2130968587;
        public static final int hlgb_slide_in_right = 2130968588;
        public static final int hlgb_slide_out_left = 2130968589;
        public static final int hlgb_slide_out_right = 2130968590;
        public static final int shake = 2130968607;
        public static final int spinner = 2130968610;
    }
    public static final class color {
        public static final int action_sheet_item_color = 2131558411;
        public static final int gesture_cancel_text_color = 2131558742;
        public static final int gray = 2131558456;
        public static final int hlgb_dark_red = 2131558462;
        public static final int hlgb_label_color = 2131558463;
        public static final int hlgb_press_gray = 2131558464;
        public static final int hlgb_qii_feedback_reply_bgc = 2131558465;
        public static final int hlgb_qii_quote_nomal_text_color = 2131558466;
        public static final int hlgb_red = 2131558467;
        public static final int hlgb_solid_blue = 2131558468;
        public static final int hlgb_solid_green = 2131558469;
        public static final int hlgb_solid_red = 2131558470;
        public static final int hlgb_solid_white = 2131558471;
        public static final int hlgb_solid_yellow = 2131558472;
        public static final int hlgb_window_background = 2131558473;
        public static final int splash_text_color = 2131558715;
        public static final int window_background = 2131558731;
    }
    public static final class dimen {
        public static final int hlgb_activity_horizontal_margin = 2131296274;
        public static final int hlgb_activity_vertical_margin = 2131296363;
    }
    public static final class drawable {
        public static final int action_sheet_corners_bg = 2130837574;
        public static final int common_view_pager_dot = 2130837603;
        public static final int finger_icon = 2130837609;
        public static final int guide = 2130837614;
        public static final int guide_1776 = 2130837615;
        public static final int guide_dot_black = 2130837616;
        public static final int guide_dot_white = 2130837617;
        public static final int hlgb_custom_header_search = 2130837620;
        public static final int hlgb_gmu_business_icon = 2130837621;
        public static final int hlgb_qii_list_divider = 2130837622;
        public static final int hlgb_selector_popup_menu = 2130837623;
        public static final int hlgb_selector_title_back_btn = 2130837624;
        public static final int hlgb_selector_title_refresh_btn = 2130837625;
        public static final int hlgb_selector_title_search_btn = 2130837626;
        public static final int hlgb_selector_title_share_btn = 2130837627;
        public static final int hlgb_spinner_black_48 = 2130837628;
        public static final int hlgb_title_back_button = 2130837629;
        public static final int hlgb_title_refresh_button = 2130837630;
        public static final int hlgb_title_refresh_button_gray = 2130837631;
        public static final int hlgb_title_search_button = 2130837632;
        public static final int hlgb_title_search_button_gray = 2130837633;
        public static final int hlgb_title_share_button = 2130837634;
        public static final int hlgb_title_share_button_gray = 2130837635;
        public static final int hlgb_top_back = 2130837636;
        public static final int hlgb_top_back_gray = 2130837637;
        public static final int hlgb_x_style_rounded_rectangle_system_notification = 2130837638;
        public static final int hlqb_qw_list_refresh_header_arrow = 2130837697;
        public static final int iknow = 2130837799;
        public static final int progress_custom_bg = 2130837849;
        public static final int pushnotice_redpoint = 2130837850;
        public static final int qii_list_divider = 2130837857;
        public static final int simulation_headerbg = 2130837897;
        public static final int simulation_headerbtnbgleft = 2130837898;
        public static final int simulation_headerbtnbgright = 2130837899;
        public static final int spinner_0 = 2130837900;
        public static final int splash_bg = 2130837901;
        public static final int top_back;

        static {
            top_back = 2130837905;
        }
    }
    public static final class id {
        public static final int CommonViewPagerLL = 2131624148;
        public static final int CommonViewPagerVP = 2131624147;
        public static final int TabButton1 = 2131624132;
        public static final int TabButton2 = 2131624133;
        public static final int TabButton3 = 2131624134;
        public static final int TabButton4 = 2131624135;
        public static final int TabButton5 = 2131624136;
        public static final int action_settings = 2131624982;
        public static final int back_button = 2131624245;
        public static final int cancelButton = 2131624220;
        public static final int cancle;
        public static final int content_layout = 2131624234;
        public static final int content_list = 2131624232;
        public static final int customSearchLL = 2131624216;
        public static final int custom_bottom;
        public static final int footer_arrow = 2131624225;
        public static final int footer_hint_text = 2131624224;
        public static final int footer_layout = 2131624235;
        public static final int footer_progressbar = 2131624223;
        public static final int framework_footer = 2131624129;
        public static final int framework_tab_bar = 2131624131;
        public static final int framework_tab_bar_sep_line = 2131624130;
        public static final int gesture_container;
        public static final int gesture_tip_layout = 2131624120;
        public static final int header_arrow = 2131624231;
        public static final int header_content = 2131624226;
        public static final int header_hint_text = 2131624228;
        public static final int header_hint_time = 2131624229;
        public static final int header_layout = 2131624233;
        public static final int header_progressbar = 2131624230;
        public static final int header_text_layout = 2131624227;
        public static final int hlgb_hl_hybrid_tab_host = 2131623951;
        public static final int img = 2131624183;
        public static final int item_icon = 2131624206;
        public static final int item_red_point = 2131624208;
        public static final int item_title = 2131624207;
        public static final int left_btn_c = 2131624244;
        public static final int linear = 2131624185;
        public static final int linearline = 2131624184;
        public static final int linearvertical;
        public static final int loading_img = 2131624210;
        public static final int lock_indicator;
        public static final int menu_item_lv = 2131624209;
        public static final int message = 2131624937;
        public static final int more_button = 2131624249;
        public static final int pdfjsRelativeLayout = 2131624238;
        public static final int pdfjsView = 2131624239;
        public static final int point = 2131624977;
        public static final int progress = 2131624151;
        public static final int qii_msg_loadding_clew = 2131624211;
        public static final int qii_splash_bg_image = 2131624149;
        public static final int quotre_bid_sell_table = 2131624212;
        public static final int refresh_button = 2131624246;
        public static final int rela;
        public static final int rela_bg = 2131624118;
        public static final int right_btn_c = 2131624247;
        public static final int screen = 2131624048;
        public static final int searchEditText = 2131624219;
        public static final int searchFrame = 2131624217;
        public static final int searchImageView = 2131624218;
        public static final int searchInitEditText = 2131624222;
        public static final int searchInitImageView = 2131624221;
        public static final int search_button = 2131624108;
        public static final int second_title = 2131624242;
        public static final int second_title_container = 2131624241;
        public static final int second_title_ex = 2131624243;
        public static final int share_button = 2131624248;
        public static final int spinnerImageView = 2131624936;
        public static final int splash_text3 = 2131624152;
        public static final int splash_version = 2131624150;
        public static final int system_notification_button = 2131624215;
        public static final int system_notification_content = 2131624214;
        public static final int system_notification_title = 2131624213;
        public static final int tag_red_point = 2131624035;
        public static final int text_additional;
        public static final int text_other;
        public static final int text_reset;
        public static final int text_reset_2;
        public static final int text_tip;
        public static final int title = 2131624080;
        public static final int titlelayout = 2131624240;
        public static final int user_logo;
        public static final int webgmu_content = 2131624236;
        public static final int webgmu_scrollview = 2131624237;

        static {
            user_logo = 2131624122;
            text_tip = 2131624123;
            rela = 2131624124;
            text_additional = 2131624125;
            text_reset_2 = 2131624126;
            text_reset = 2131624127;
            custom_bottom = 2131624128;
            linearvertical = 2131624186;
            cancle = 2131624187;
            text_other = 2131624188;
            gesture_container = 2131624119;
            lock_indicator = 2131624121;
        }
    }
    public static final class layout {
        public static final int activity_gesture_edit;
        public static final int activity_qii_other_guide_page = 2130903070;
        public static final int activity_tabbar = 2130903073;
        public static final int common_splash = 2130903075;
        public static final int dialog_finger;
        public static final int hlgb_activity_gmu = 2130903081;
        public static final int hlgb_menu_dialog_item = 2130903083;
        public static final int hlgb_menu_dialog_layout = 2130903084;
        public static final int hlgb_navigation_fr = 2130903085;
        public static final int hlgb_qii_progress_dialog = 2130903086;
        public static final int hlgb_qii_widget_system_notification = 2130903087;
        public static final int hlgb_search_custom_header_clicked = 2130903088;
        public static final int hlgb_search_custom_init_header = 2130903089;
        public static final int hlgb_vw_footer = 2130903090;
        public static final int hlgb_vw_header = 2130903091;
        public static final int hlgb_vw_scroll_view_content = 2130903092;
        public static final int hlgb_vw_xscrollview_layout = 2130903093;
        public static final int hlgb_web_gmu = 2130903094;
        public static final int hlgb_widget_page_header = 2130903095;
        public static final int logindialog = 2130903193;
        public static final int presplash_point = 2130903208;

        static {
            activity_gesture_edit = 2130903065;
            dialog_finger = 2130903077;
        }
    }
    public static final class menu {
        public static final int hlgb_menu_gmu = 2131689472;
    }
    public static final class string {
        public static final int app_name = 2131165215;
        public static final int hlgb_action_quite = 2131165245;
        public static final int hlgb_action_settings = 2131165246;
        public static final int hlgb_app_name = 2131165247;
        public static final int hlgb_hello_world = 2131165248;
        public static final int hlgb_web_server_root = 2131165249;
        public static final int hlgb_web_server_root_img_address = 2131165250;
        public static final int hlgb_web_server_root_resource_update = 2131165251;
        public static final int hlgb_web_server_root_resource_update_part = 2131165252;
        public static final int hscloudServerHost = 2131165429;
        public static final int lightAppid = 2131165435;
        public static final int login_another = 2131165436;
        public static final int permissions_hint = 2131165448;
        public static final int permissions_hint_content = 2131165449;
        public static final int reset_gesture_code;
        public static final int set_gesture_pattern;
        public static final int set_gesture_pattern_reason = 2131165517;
        public static final int set_gesture_pattern_second;
        public static final int setup_gesture_code = 2131165519;

        static {
            reset_gesture_code = 2131165515;
            set_gesture_pattern = 2131165516;
            set_gesture_pattern_second = 2131165518;
        }
    }
    public static final class style {
        public static final int AppBaseTheme = 2131361853;
        public static final int AppTheme = 2131361980;
        public static final int Custom_Progress = 2131362026;
        public static final int Dialog_No_Border = 2131362027;
        public static final int hlgb_head_widget_title_button_style = 2131362173;
        public static final int hlgb_qii_progress_dialog = 2131362174;
        public static final int main_tab_bottom = 2131362181;
    }
}
