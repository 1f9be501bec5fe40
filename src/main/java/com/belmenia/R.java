package com.belmenia;

public final class R {

    public static final class attr {
        public static final int adSize = 2130771972;
        public static final int adUnitId = 2130771973;
        public static final int cameraBearing = 2130772007;
        public static final int cameraTargetLat = 2130772008;
        public static final int cameraTargetLng = 2130772009;
        public static final int cameraTilt = 2130772010;
        public static final int cameraZoom = 2130772011;
        public static final int mapType = 2130772006;
        public static final int uiCompass = 2130772012;
        public static final int uiRotateGestures = 2130772013;
        public static final int uiScrollGestures = 2130772014;
        public static final int uiTiltGestures = 2130772015;
        public static final int uiZoomControls = 2130772016;
        public static final int uiZoomGestures = 2130772017;
        public static final int useViewLifecycle = 2130772018;
        public static final int zOrderOnTop = 2130772019;
    }

    public static final class color {
        public static final int common_action_bar_splitter = 2131230732;
        public static final int common_signin_btn_dark_text_default = 2131230733;
        public static final int common_signin_btn_dark_text_disabled = 2131230734;
        public static final int common_signin_btn_dark_text_focused = 2131230735;
        public static final int common_signin_btn_dark_text_pressed = 2131230736;
        public static final int common_signin_btn_default_background = 2131230737;
        public static final int common_signin_btn_light_text_default = 2131230738;
        public static final int common_signin_btn_light_text_disabled = 2131230739;
        public static final int common_signin_btn_light_text_focused = 2131230740;
        public static final int common_signin_btn_light_text_pressed = 2131230741;
        public static final int common_signin_btn_text_dark = 2131230817;
        public static final int common_signin_btn_text_light = 2131230818;
    }

    public static final class drawable {
        public static final int close_button_white = 2130837546;
        public static final int common_signin_btn_icon_dark = 2130837579;
        public static final int common_signin_btn_icon_disabled_dark = 2130837580;
        public static final int common_signin_btn_icon_disabled_focus_dark = 2130837581;
        public static final int common_signin_btn_icon_disabled_focus_light = 2130837582;
        public static final int common_signin_btn_icon_disabled_light = 2130837583;
        public static final int common_signin_btn_icon_focus_dark = 2130837584;
        public static final int common_signin_btn_icon_focus_light = 2130837585;
        public static final int common_signin_btn_icon_light = 2130837586;
        public static final int common_signin_btn_icon_normal_dark = 2130837587;
        public static final int common_signin_btn_icon_normal_light = 2130837588;
        public static final int common_signin_btn_icon_pressed_dark = 2130837589;
        public static final int common_signin_btn_icon_pressed_light = 2130837590;
        public static final int common_signin_btn_text_dark = 2130837591;
        public static final int common_signin_btn_text_disabled_dark = 2130837592;
        public static final int common_signin_btn_text_disabled_focus_dark = 2130837593;
        public static final int common_signin_btn_text_disabled_focus_light = 2130837594;
        public static final int common_signin_btn_text_disabled_light = 2130837595;
        public static final int common_signin_btn_text_focus_dark = 2130837596;
        public static final int common_signin_btn_text_focus_light = 2130837597;
        public static final int common_signin_btn_text_light = 2130837598;
        public static final int common_signin_btn_text_normal_dark = 2130837599;
        public static final int common_signin_btn_text_normal_light = 2130837600;
        public static final int common_signin_btn_text_pressed_dark = 2130837601;
        public static final int common_signin_btn_text_pressed_light = 2130837602;
        public static final int ic_plusone_medium_off_client = 2130837633;
        public static final int ic_plusone_small_off_client = 2130837634;
        public static final int ic_plusone_standard_off_client = 2130837635;
        public static final int ic_plusone_tall_off_client = 2130837636;
    }

    public static final class id {
        public static final int button1 = 2131296420;
        public static final int button2 = 2131296422;
        public static final int closeButton = 2131296418;
        public static final int hybrid = 2131296265;
        public static final int imageView1 = 2131296419;
        public static final int none = 2131296261;
        public static final int normal = 2131296262;
        public static final int satellite = 2131296263;
        public static final int terrain = 2131296264;
        public static final int textView1 = 2131296417;
        public static final int textView2 = 2131296421;
        public static final int webView = 2131296305;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131427338;
    }

    public static final class layout {
        public static final int activity_stream = 2130903049;
        public static final int fragment_message = 2130903082;
    }

    public static final class string {
        public static final int action_settings = 2131492872;
        public static final int app_name = 2131492883;
        public static final int auth_client_needs_enabling_title = 2131492884;
        public static final int auth_client_needs_installation_title = 2131492885;
        public static final int auth_client_needs_update_title = 2131492886;
        public static final int auth_client_play_services_err_notification_msg = 2131492887;
        public static final int auth_client_requested_by_msg = 2131492888;
        public static final int auth_client_using_bad_version_title = 2131492889;
        public static final int common_google_play_services_enable_button = 2131492926;
        public static final int common_google_play_services_enable_text = 2131492927;
        public static final int common_google_play_services_enable_title = 2131492928;
        public static final int common_google_play_services_install_button = 2131492929;
        public static final int common_google_play_services_install_text_phone = 2131492930;
        public static final int common_google_play_services_install_text_tablet = 2131492931;
        public static final int common_google_play_services_install_title = 2131492932;
        public static final int common_google_play_services_invalid_account_text = 2131492933;
        public static final int common_google_play_services_invalid_account_title = 2131492934;
        public static final int common_google_play_services_network_error_text = 2131492935;
        public static final int common_google_play_services_network_error_title = 2131492936;
        public static final int common_google_play_services_unknown_issue = 2131492937;
        public static final int common_google_play_services_unsupported_date_text = 2131492938;
        public static final int common_google_play_services_unsupported_text = 2131492939;
        public static final int common_google_play_services_unsupported_title = 2131492940;
        public static final int common_google_play_services_update_button = 2131492941;
        public static final int common_google_play_services_update_text = 2131492942;
        public static final int common_google_play_services_update_title = 2131492943;
        public static final int common_signin_button_text = 2131492944;
        public static final int common_signin_button_text_long = 2131492945;
        public static final int message_thumbnail = 2131493135;
        public static final int title_activity_message = 2131493262;
        public static final int title_activity_stream = 2131493263;
        public static final int view_all_messages = 2131493299;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131558406;
        public static final int AppTheme = 2131558407;
    }

    public static final class styleable {
        public static final int[] AdsAttrs = {R.attr.adSize, R.attr.adUnitId};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adUnitId = 1;
        public static final int[] MapAttrs = {R.attr.mapType, R.attr.cameraBearing, R.attr.cameraTargetLat, R.attr.cameraTargetLng, R.attr.cameraTilt, R.attr.cameraZoom, R.attr.uiCompass, R.attr.uiRotateGestures, R.attr.uiScrollGestures, R.attr.uiTiltGestures, R.attr.uiZoomControls, R.attr.uiZoomGestures, R.attr.useViewLifecycle, R.attr.zOrderOnTop};
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 6;
        public static final int MapAttrs_uiRotateGestures = 7;
        public static final int MapAttrs_uiScrollGestures = 8;
        public static final int MapAttrs_uiTiltGestures = 9;
        public static final int MapAttrs_uiZoomControls = 10;
        public static final int MapAttrs_uiZoomGestures = 11;
        public static final int MapAttrs_useViewLifecycle = 12;
        public static final int MapAttrs_zOrderOnTop = 13;
    }
}
