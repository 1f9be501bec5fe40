package com.sydetec.android.sdk;

public final class R {

    public static final class attr {
        public static final int confirm_logout = 2130772081;
        public static final int done_button_background = 2130772091;
        public static final int done_button_text = 2130772089;
        public static final int extra_fields = 2130772086;
        public static final int fetch_user_info = 2130772082;
        public static final int ill_custom_credit = 2130771985;
        public static final int ill_custom_point = 2130771984;
        public static final int ill_font = 2130771986;
        public static final int ill_plus = 2130771983;
        public static final int ill_size = 2130771980;
        public static final int ill_type = 2130771981;
        public static final int ill_value = 2130771982;
        public static final int is_cropped = 2130772097;
        public static final int login_text = 2130772083;
        public static final int logout_text = 2130772084;
        public static final int multi_select = 2130772080;
        public static final int preset_size = 2130772096;
        public static final int radius_in_meters = 2130772092;
        public static final int results_limit = 2130772093;
        public static final int search_text = 2130772094;
        public static final int show_pictures = 2130772085;
        public static final int show_search_box = 2130772095;
        public static final int show_title_bar = 2130772087;
        public static final int title_bar_background = 2130772090;
        public static final int title_text = 2130772088;
    }

    public static final class array {
        public static final int artwork_order = 2131099648;
        public static final int level_00 = 2131099653;
        public static final int level_01 = 2131099654;
        public static final int level_02 = 2131099655;
        public static final int level_03 = 2131099656;
        public static final int level_04 = 2131099657;
        public static final int level_05 = 2131099658;
        public static final int level_06 = 2131099659;
        public static final int level_07 = 2131099660;
        public static final int level_08 = 2131099661;
        public static final int level_09 = 2131099662;
        public static final int level_10 = 2131099663;
        public static final int level_11 = 2131099664;
        public static final int level_12 = 2131099665;
        public static final int level_13 = 2131099666;
        public static final int level_14 = 2131099667;
        public static final int level_15 = 2131099668;
        public static final int level_16 = 2131099669;
        public static final int level_17 = 2131099670;
        public static final int level_18 = 2131099671;
        public static final int level_19 = 2131099672;
        public static final int level_20 = 2131099673;
        public static final int level_21 = 2131099674;
        public static final int level_22 = 2131099675;
        public static final int level_23 = 2131099676;
        public static final int level_24 = 2131099677;
        public static final int level_25 = 2131099678;
        public static final int level_26 = 2131099679;
        public static final int level_27 = 2131099680;
        public static final int level_28 = 2131099681;
        public static final int level_29 = 2131099682;
        public static final int level_30 = 2131099683;
        public static final int level_31 = 2131099684;
        public static final int level_32 = 2131099685;
        public static final int level_33 = 2131099686;
        public static final int level_34 = 2131099687;
        public static final int level_35 = 2131099688;
        public static final int level_36 = 2131099689;
        public static final int level_37 = 2131099690;
        public static final int level_38 = 2131099691;
        public static final int level_39 = 2131099692;
        public static final int level_40 = 2131099693;
        public static final int level_41 = 2131099694;
        public static final int level_42 = 2131099695;
        public static final int level_43 = 2131099696;
        public static final int level_44 = 2131099697;
        public static final int level_45 = 2131099698;
        public static final int level_46 = 2131099699;
        public static final int level_47 = 2131099700;
        public static final int level_48 = 2131099701;
        public static final int level_49 = 2131099702;
        public static final int level_50 = 2131099703;
        public static final int level_51 = 2131099704;
        public static final int level_52 = 2131099705;
        public static final int level_53 = 2131099706;
        public static final int level_54 = 2131099707;
        public static final int user_levels = 2131099708;
    }

    public static final class bool {
        public static final int enable_friends = 2131165189;
    }

    public static final class color {
        public static final int com_facebook_blue = 2131230725;
        public static final int com_facebook_loginview_text_color = 2131230726;
        public static final int com_facebook_picker_search_bar_background = 2131230727;
        public static final int com_facebook_picker_search_bar_text = 2131230728;
        public static final int com_facebook_usersettingsfragment_connected_shadow_color = 2131230729;
        public static final int com_facebook_usersettingsfragment_connected_text_color = 2131230730;
        public static final int com_facebook_usersettingsfragment_not_connected_text_color = 2131230731;
        public static final int credits_background_clear = 2131230742;
        public static final int credits_background_dark = 2131230743;
        public static final int credits_background_stroke = 2131230744;
        public static final int credits_text = 2131230745;
        public static final int points_background_clear = 2131230798;
        public static final int points_background_dark = 2131230799;
        public static final int points_background_stroke = 2131230800;
        public static final int points_text = 2131230801;
    }

    public static final class dimen {
        public static final int illustrated_label_height_large = 2131361845;
        public static final int illustrated_label_height_medium = 2131361846;
        public static final int illustrated_label_height_small = 2131361847;
        public static final int illustrated_label_padding_large = 2131361848;
        public static final int illustrated_label_padding_medium = 2131361849;
        public static final int illustrated_label_padding_small = 2131361850;
        public static final int illustrated_label_text_size_large = 2131361851;
        public static final int illustrated_label_text_size_medium = 2131361852;
        public static final int illustrated_label_text_size_small = 2131361853;
        public static final int com_facebook_loginview_compound_drawable_padding = 2131361797;
        public static final int com_facebook_loginview_padding_bottom = 2131361798;
        public static final int com_facebook_loginview_padding_left = 2131361799;
        public static final int com_facebook_loginview_padding_right = 2131361800;
        public static final int com_facebook_loginview_padding_top = 2131361801;
        public static final int com_facebook_loginview_text_size = 2131361802;
        public static final int com_facebook_picker_place_image_size = 2131361803;
        public static final int com_facebook_profilepictureview_preset_size_large = 2131361804;
        public static final int com_facebook_profilepictureview_preset_size_normal = 2131361805;
        public static final int com_facebook_profilepictureview_preset_size_small = 2131361806;
        public static final int com_facebook_usersettingsfragment_profile_picture_height = 2131361807;
        public static final int com_facebook_usersettingsfragment_profile_picture_width = 2131361808;
        public static final int kw_padding_around_shadow = 2131361915;
        public static final int com_facebook_picker_divider_width = 2131362105;
    }

    public static final class drawable {
        public static final int com_facebook_button_blue = 2130837547;
        public static final int com_facebook_button_blue_focused = 2130837548;
        public static final int com_facebook_button_blue_normal = 2130837549;
        public static final int com_facebook_button_blue_pressed = 2130837550;
        public static final int com_facebook_button_check = 2130837551;
        public static final int com_facebook_button_check_off = 2130837552;
        public static final int com_facebook_button_check_on = 2130837553;
        public static final int com_facebook_button_grey_focused = 2130837554;
        public static final int com_facebook_button_grey_normal = 2130837555;
        public static final int com_facebook_button_grey_pressed = 2130837556;
        public static final int com_facebook_close = 2130837557;
        public static final int com_facebook_inverse_icon = 2130837558;
        public static final int com_facebook_list_divider = 2130837559;
        public static final int com_facebook_list_section_header_background = 2130837560;
        public static final int com_facebook_loginbutton_silver = 2130837561;
        public static final int com_facebook_logo = 2130837562;
        public static final int com_facebook_picker_item_background = 2130837563;
        public static final int com_facebook_picker_list_focused = 2130837564;
        public static final int com_facebook_picker_list_longpressed = 2130837565;
        public static final int com_facebook_picker_list_pressed = 2130837566;
        public static final int com_facebook_picker_list_selector = 2130837567;
        public static final int com_facebook_picker_list_selector_background_transition = 2130837568;
        public static final int com_facebook_picker_list_selector_disabled = 2130837569;
        public static final int com_facebook_picker_magnifier = 2130837570;
        public static final int com_facebook_picker_top_button = 2130837571;
        public static final int com_facebook_place_default_icon = 2130837572;
        public static final int com_facebook_profile_default_icon = 2130837573;
        public static final int com_facebook_profile_picture_blank_portrait = 2130837574;
        public static final int com_facebook_profile_picture_blank_square = 2130837575;
        public static final int com_facebook_top_background = 2130837576;
        public static final int com_facebook_top_button = 2130837577;
        public static final int com_facebook_usersettingsfragment_background_gradient = 2130837578;
        public static final int credits_rounded_rectangle = 2130837603;
        public static final int icon_credits_large = 2130837640;
        public static final int icon_credits_medium = 2130837641;
        public static final int icon_credits_small = 2130837642;
        public static final int icon_points_large = 2130837646;
        public static final int icon_points_medium = 2130837647;
        public static final int icon_points_small = 2130837648;
        public static final int icon_star_large = 2130837650;
        public static final int icon_star_medium = 2130837651;
        public static final int icon_star_small = 2130837652;
        public static final int points_rounded_rectangle = 2130837894;
        public static final int com_facebook_picker_default_separator_color = 2130837982;
    }

    public static final class id {
        public static final int large = 2131296258;
        public static final int medium = 2131296257;
        public static final int normal = 2131296262;
        public static final int small = 2131296256;
        public static final int credits = 2131296260;
        public static final int points = 2131296259;
        public static final int kw_illustrated_view = 2131296491;
        public static final int kw_illustrated_holder = 2131296490;
        public static final int kw_illustrated_label_image = 2131296492;
        public static final int kw_illustrated_label_text = 2131296493;
        public static final int kw_illustrated_label_shadow = 2131296489;
        public static final int com_facebook_picker_activity_circle = 2131296344;
        public static final int com_facebook_login_activity_progress_bar = 2131296345;
        public static final int com_facebook_picker_list_view = 2131296343;
        public static final int com_facebook_picker_row_activity_circle = 2131296346;
        public static final int com_facebook_picker_checkbox = 2131296347;
        public static final int com_facebook_picker_image = 2131296348;
        public static final int com_facebook_picker_profile_pic_stub = 2131296349;
        public static final int com_facebook_picker_title = 2131296350;
        public static final int com_facebook_picker_checkbox_stub = 2131296351;
        public static final int com_facebook_picker_list_section_header = 2131296352;
        public static final int com_facebook_picker_top_bar = 2131296353;
        public static final int com_facebook_picker_done_button = 2131296354;
        public static final int com_facebook_picker_divider = 2131296355;
        public static final int com_facebook_picker_title_bar_stub = 2131296356;
        public static final int com_facebook_picker_title_bar = 2131296357;
        public static final int picker_subtitle = 2131296358;
        public static final int com_facebook_search_bar_view = 2131296359;
        public static final int com_facebook_picker_search_text = 2131296360;
        public static final int com_facebook_usersettingsfragment_logo_image = 2131296361;
        public static final int com_facebook_usersettingsfragment_profile_name = 2131296362;
        public static final int com_facebook_usersettingsfragment_login_button = 2131296363;
    }

    public static final class layout {
        public static final int illustrated_label = 2130903096;
        public static final int com_facebook_friendpickerfragment = 2130903061;
        public static final int com_facebook_login_activity_layout = 2130903062;
        public static final int com_facebook_picker_activity_circle_row = 2130903063;
        public static final int com_facebook_picker_checkbox = 2130903064;
        public static final int com_facebook_picker_image = 2130903065;
        public static final int com_facebook_picker_list_row = 2130903066;
        public static final int com_facebook_picker_list_section_header = 2130903067;
        public static final int com_facebook_picker_search_box = 2130903068;
        public static final int com_facebook_picker_title_bar = 2130903069;
        public static final int com_facebook_picker_title_bar_stub = 2130903070;
        public static final int com_facebook_placepickerfragment = 2130903071;
        public static final int com_facebook_placepickerfragment_list_row = 2130903072;
        public static final int com_facebook_search_bar_layout = 2130903073;
        public static final int com_facebook_usersettingsfragment = 2130903074;
    }

    public static final class raw {
        public static final int cacerts = 2131034115;
    }

    public static final class string {
        public static final int app_name = 2131492883;
        public static final int date_utils_about_one_year = 2131492962;
        public static final int date_utils_d_days = 2131492963;
        public static final int date_utils_d_hours = 2131492964;
        public static final int date_utils_d_minutes = 2131492965;
        public static final int date_utils_d_months = 2131492966;
        public static final int date_utils_d_seconds = 2131492967;
        public static final int date_utils_half_a_minute = 2131492968;
        public static final int date_utils_less_than_a_minute = 2131492969;
        public static final int date_utils_less_than_d_seconds = 2131492970;
        public static final int date_utils_one_day = 2131492971;
        public static final int date_utils_one_hour = 2131492972;
        public static final int date_utils_one_minute = 2131492973;
        public static final int date_utils_one_month = 2131492974;
        public static final int date_utils_one_year = 2131492975;
        public static final int date_utils_over_d_years = 2131492976;
        public static final int empty_name = 2131492977;
        public static final int kw_twitter_auth_error_message = 2131493100;
        public static final int kw_twitter_consumer_key = 2131493101;
        public static final int kw_twitter_consumer_secret_key = 2131493102;
        public static final int com_facebook_choose_friends = 2131492901;
        public static final int com_facebook_dialogloginactivity_ok_button = 2131492902;
        public static final int com_facebook_internet_permission_error_message = 2131492903;
        public static final int com_facebook_internet_permission_error_title = 2131492904;
        public static final int com_facebook_loading = 2131492905;
        public static final int com_facebook_loginview_cancel_action = 2131492906;
        public static final int com_facebook_loginview_log_in_button = 2131492907;
        public static final int com_facebook_loginview_log_out_action = 2131492908;
        public static final int com_facebook_loginview_log_out_button = 2131492909;
        public static final int com_facebook_loginview_logged_in_as = 2131492910;
        public static final int com_facebook_loginview_logged_in_using_facebook = 2131492911;
        public static final int com_facebook_logo_content_description = 2131492912;
        public static final int com_facebook_nearby = 2131492913;
        public static final int com_facebook_picker_done_button_text = 2131492914;
        public static final int com_facebook_placepicker_subtitle_catetory_only_format = 2131492915;
        public static final int com_facebook_placepicker_subtitle_format = 2131492916;
        public static final int com_facebook_placepicker_subtitle_were_here_only_format = 2131492917;
        public static final int com_facebook_requesterror_password_changed = 2131492918;
        public static final int com_facebook_requesterror_permissions = 2131492919;
        public static final int com_facebook_requesterror_reconnect = 2131492920;
        public static final int com_facebook_requesterror_relogin = 2131492921;
        public static final int com_facebook_requesterror_web_login = 2131492922;
        public static final int com_facebook_usersettingsfragment_log_in_button = 2131492923;
        public static final int com_facebook_usersettingsfragment_logged_in = 2131492924;
        public static final int com_facebook_usersettingsfragment_not_logged_in = 2131492925;
        public static final int facebook_id = 2131492993;
        public static final int date_utils_about_d_hours = 2131492959;
        public static final int date_utils_about_one_hour = 2131492960;
        public static final int date_utils_about_one_month = 2131492961;
        public static final int KW_CHECKIN = 2131492864;
        public static final int KW_CHECKIN_FOREGROUND_IN_EVENT_1 = 2131492865;
        public static final int KW_CHECKIN_FOREGROUND_IN_EVENT_2 = 2131492866;
        public static final int KW_CHECKIN_FOREGROUND_IN_EVENT_3 = 2131492867;
        public static final int KW_CHECKIN_FOREGROUND_NOT_IN_EVENT = 2131492868;
        public static final int KW_FRIEND_ACCEPT = 2131492869;
        public static final int KW_FRIEND_JOIN = 2131492870;
        public static final int KW_FRIEND_JOIN_FOREGROUND = 2131492871;
    }

    public static final class style {
        public static final int AppTheme = 2131558407;
        public static final int com_facebook_loginview_default_style = 2131558452;
        public static final int com_facebook_loginview_silver_style = 2131558453;
    }

    public static final class styleable {
        public static final int[] IllustratedLabel = {R.attr.ill_size, R.attr.ill_type, R.attr.ill_value, R.attr.ill_plus, R.attr.ill_custom_point, R.attr.ill_custom_credit, R.attr.ill_font};
        public static final int IllustratedLabel_ill_size = 0;
        public static final int IllustratedLabel_ill_type = 1;
        public static final int IllustratedLabel_ill_value = 2;
        public static final int IllustratedLabel_ill_plus = 3;
        public static final int IllustratedLabel_ill_custom_point = 4;
        public static final int IllustratedLabel_ill_custom_credit = 5;
        public static final int IllustratedLabel_ill_font = 6;
        public static final int[] com_facebook_friend_picker_fragment = {R.attr.multi_select};
        public static final int com_facebook_friend_picker_fragment_multi_select = 0;
        public static final int[] com_facebook_login_view = {R.attr.confirm_logout, R.attr.fetch_user_info, R.attr.login_text, R.attr.logout_text};
        public static final int com_facebook_login_view_confirm_logout = 0;
        public static final int com_facebook_login_view_fetch_user_info = 1;
        public static final int com_facebook_login_view_login_text = 2;
        public static final int com_facebook_login_view_logout_text = 3;
        public static final int[] com_facebook_picker_fragment = {R.attr.show_pictures, R.attr.extra_fields, R.attr.show_title_bar, R.attr.title_text, R.attr.done_button_text, R.attr.title_bar_background, R.attr.done_button_background};
        public static final int com_facebook_picker_fragment_show_pictures = 0;
        public static final int com_facebook_picker_fragment_extra_fields = 1;
        public static final int com_facebook_picker_fragment_show_title_bar = 2;
        public static final int com_facebook_picker_fragment_title_text = 3;
        public static final int com_facebook_picker_fragment_done_button_text = 4;
        public static final int com_facebook_picker_fragment_title_bar_background = 5;
        public static final int com_facebook_picker_fragment_done_button_background = 6;
        public static final int[] com_facebook_place_picker_fragment = {R.attr.radius_in_meters, R.attr.results_limit, R.attr.search_text, R.attr.show_search_box};
        public static final int com_facebook_place_picker_fragment_radius_in_meters = 0;
        public static final int com_facebook_place_picker_fragment_results_limit = 1;
        public static final int com_facebook_place_picker_fragment_search_text = 2;
        public static final int com_facebook_place_picker_fragment_show_search_box = 3;
        public static final int[] com_facebook_profile_picture_view = {R.attr.preset_size, R.attr.is_cropped};
        public static final int com_facebook_profile_picture_view_preset_size = 0;
        public static final int com_facebook_profile_picture_view_is_cropped = 1;
    }
}
