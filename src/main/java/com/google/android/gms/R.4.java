package com.google.android.gms;

public final class R {
    public static final class plurals {
        
        
        public static int main_event_ending_days = 2131558401;
        public static int main_event_ending_hours = 2131558402;
        public static int main_event_ending_minutes = 2131558403;
        public static int product_list_time_days = 2131558404;
        public static int product_list_time_hours = 2131558405;
        public static int product_list_time_minutes = 2131558406;
        public static int product_list_count = 2131558407;
        public static int product_list_results = 2131558408;
        public static int product_size_left = 2131558409;
        public static int dialog_expire_minutes = 2131558400;
    }

    public static final class layout {
        
        
        public static int main = 2130903106;
        public static int menu_item = 2130903121;
        public static int menu_divider = 2130903119;
        public static int menu_dummy = 2130903120;
        public static int main_navigation_item = 2130903114;
        public static int main_navigation_title = 2130903115;
        public static int main_channel_view = 2130903107;
        public static int dropdown_view = 2130903088;
        public static int dropdown_item = 2130903086;
        public static int dropdown_view_flat = 2130903089;
        public static int dropdown_view_size_unavailable = 2130903090;
        public static int dropdown_view_sort = 2130903091;
        public static int dropdown_nothing_view = 2130903087;
        public static int dialog_expire = 2130903079;
        public static int main_event_item = 2130903108;
        public static int main_event_item_header = 2130903110;
        public static int main_event_item_coming = 2130903109;
        public static int main_event_item_internal = 2130903111;
        public static int main_event_subitem_coming = 2130903112;
        public static int main_event_subitem_coming_header = 2130903113;
        public static int image = 2130903101;
        public static int list_item_divider = 2130903104;
        public static int dialog_retry = 2130903084;
        public static int content_divider = 2130903078;
        public static int billing_addresses_item = 2130903066;
        public static int shipping_addresses_item = 2130903151;
        public static int toast = 2130903156;
        public static int forgot_password = 2130903098;
        public static int com_facebook_login_fragment = 2130903076;
        public static int com_facebook_activity_layout = 2130903075;
        public static int com_facebook_tooltip_bubble = 2130903077;
        public static int preloader = 2130903132;
        public static int category = 2130903072;
        public static int dialog_rate = 2130903082;
        public static int orders_item = 2130903131;
        public static int orders = 2130903130;
        public static int order_details = 2130903128;
        public static int order_details_item = 2130903129;
        public static int category_list = 2130903073;
        public static int category_list_item = 2130903074;
        public static int cart_item = 2130903068;
        public static int cart_item_expired = 2130903069;
        public static int cart_item_header = 2130903070;
        public static int cart_voucher_item = 2130903071;
        public static int cart = 2130903067;
        public static int selection = 2130903150;
        public static int login = 2130903105;
        public static int product_list_filters_brand_item = 2130903137;
        public static int product_list_filters_category_item = 2130903138;
        public static int product_list_filters_search_item = 2130903141;
        public static int product_list_filters_size_item = 2130903144;
        public static int product_list_filters_subcategory_subitem = 2130903145;
        public static int product_list_filters_section_collapse_item = 2130903142;
        public static int product_list_filters_section_expand_item = 2130903143;
        public static int product_list_filters_divider = 2130903139;
        public static int product_list_filters_price_range_item = 2130903140;
        public static int product_list_item = 2130903146;
        public static int product_list_filters = 2130903136;
        public static int product_image_item = 2130903134;
        public static int product = 2130903133;
        public static int join = 2130903102;
        public static int shipping_options = 2130903152;
        public static int shipping_options_list_item = 2130903153;
        public static int edit_billing_address = 2130903092;
        public static int edit_new_billing_address = 2130903094;
        public static int edit_exist_billing_address = 2130903093;
        public static int splash = 2130903154;
        public static int edit_shipping_address = 2130903095;
        public static int product_list = 2130903135;
        public static int help = 2130903099;
        public static int ideelist = 2130903100;
        public static int favorites = 2130903096;
        public static int favorites_item = 2130903097;
        public static int account = 2130903065;
        public static int legal = 2130903103;
        public static int dialog_sold_out = 2130903085;
        public static int dialog_request_internet = 2130903083;
        public static int dialog_promo = 2130903081;
        public static int dialog_message = 2130903080;
        public static int vouchers_item = 2130903157;
        public static int menu_cart_expiration = 2130903117;
        public static int menu_cart = 2130903116;
        public static int menu_credits = 2130903118;
        public static int messenger_button_send_blue_small = 2130903124;
        public static int messenger_button_send_white_small = 2130903127;
        public static int messenger_button_send_blue_round = 2130903123;
        public static int messenger_button_send_white_round = 2130903126;
        public static int messenger_button_send_blue_large = 2130903122;
        public static int messenger_button_send_white_large = 2130903125;
        public static int select_dialog_item_material = 2130903147;
        public static int select_dialog_singlechoice_material = 2130903149;
        public static int select_dialog_multichoice_material = 2130903148;
        public static int abc_alert_dialog_material = 2130903049;
        public static int support_simple_spinner_dropdown_item = 2130903155;
        public static int abc_action_bar_title_item = 2130903040;
        public static int abc_action_bar_up_container = 2130903041;
        public static int abc_action_bar_view_list_nav_layout = 2130903042;
        public static int abc_screen_content_include = 2130903057;
        public static int abc_screen_simple_overlay_action_mode = 2130903059;
        public static int abc_action_mode_bar = 2130903045;
        public static int abc_action_menu_item_layout = 2130903043;
        public static int abc_action_menu_layout = 2130903044;
        public static int abc_action_mode_close_item_material = 2130903046;
        public static int abc_activity_chooser_view = 2130903047;
        public static int abc_activity_chooser_view_list_item = 2130903048;
        public static int abc_dialog_title_material = 2130903050;
        public static int abc_expanded_menu_layout = 2130903051;
        public static int abc_popup_menu_item_layout = 2130903056;
        public static int abc_list_menu_item_checkbox = 2130903052;
        public static int abc_list_menu_item_icon = 2130903053;
        public static int abc_list_menu_item_layout = 2130903054;
        public static int abc_list_menu_item_radio = 2130903055;
        public static int abc_screen_simple = 2130903058;
        public static int abc_search_dropdown_item_icons_2line = 2130903061;
        public static int abc_search_view = 2130903062;
        public static int abc_select_dialog_material = 2130903063;
        public static int abc_simple_dropdown_hint = 2130903064;
        public static int abc_screen_toolbar = 2130903060;
    }

    public static final class integer {
        
        
        public static int default_circle_indicator_orientation = 2131296257;
        public static int default_title_indicator_footer_indicator_style = 2131296258;
        public static int default_title_indicator_line_position = 2131296259;
        public static int default_underline_indicator_fade_delay = 2131296260;
        public static int default_underline_indicator_fade_length = 2131296261;
        public static int abc_config_activityShortDur = 2131296262;
        public static int abc_config_activityDefaultDur = 2131296263;
        public static int abc_max_action_buttons = 2131296264;
        public static int google_play_services_version = 2131296256;
        public static int nanigans_app_id = 2131296265;
    }

}
