package com.google.android.gms.appindexing;

public final class R
{
    public static final class drawable
    {
        public static final int common_full_open_on_phone = 2130837650;
        public static final int common_ic_googleplayservices = 2130837651;
        public static final int common_signin_btn_icon_dark = 2130837652;
        public static final int common_signin_btn_icon_disabled_dark = 2130837653;
        public static final int common_signin_btn_icon_disabled_focus_dark = 2130837654;
        public static final int common_signin_btn_icon_disabled_focus_light = 2130837655;
        public static final int common_signin_btn_icon_disabled_light = 2130837656;
        public static final int common_signin_btn_icon_focus_dark = 2130837657;
        public static final int common_signin_btn_icon_focus_light = 2130837658;
        public static final int common_signin_btn_icon_light = 2130837659;
        public static final int common_signin_btn_icon_normal_dark = 2130837660;
        public static final int common_signin_btn_icon_normal_light = 2130837661;
        public static final int common_signin_btn_icon_pressed_dark = 2130837662;
        public static final int common_signin_btn_icon_pressed_light = 2130837663;
        public static final int common_signin_btn_text_dark = 2130837664;
        public static final int common_signin_btn_text_disabled_dark = 2130837665;
        public static final int common_signin_btn_text_disabled_focus_dark = 2130837666;
        public static final int common_signin_btn_text_disabled_focus_light = 2130837667;
        public static final int common_signin_btn_text_disabled_light = 2130837668;
        public static final int common_signin_btn_text_focus_dark = 2130837669;
        public static final int common_signin_btn_text_focus_light = 2130837670;
        public static final int common_signin_btn_text_light = 2130837671;
        public static final int common_signin_btn_text_normal_dark = 2130837672;
        public static final int common_signin_btn_text_normal_light = 2130837673;
        public static final int common_signin_btn_text_pressed_dark = 2130837674;
        public static final int common_signin_btn_text_pressed_light = 2130837675;
        public static final int powered_by_google_dark = 2130837823;
        public static final int powered_by_google_light = 2130837824;

        public drawable()
        {
        }
    }

    public static final class raw
    {

        public raw()
        {
        }
    }

    public static final class string
    {
        public static final int auth_google_play_services_client_facebook_display_name = 2131296340;
        public static final int auth_google_play_services_client_google_display_name = 2131296341;
        public static final int common_android_wear_notification_needs_update_text = 2131296292;
        public static final int common_android_wear_update_text = 2131296293;
        public static final int common_android_wear_update_title = 2131296294;
        public static final int common_google_play_services_api_unavailable_text = 2131296295;
        public static final int common_google_play_services_enable_button = 2131296296;
        public static final int common_google_play_services_enable_text = 2131296297;
        public static final int common_google_play_services_enable_title = 2131296298;
        public static final int common_google_play_services_error_notification_requested_by_msg = 2131296299;
        public static final int common_google_play_services_install_button = 2131296300;
        public static final int common_google_play_services_install_text_phone = 2131296301;
        public static final int common_google_play_services_install_text_tablet = 2131296302;
        public static final int common_google_play_services_install_title = 2131296303;
        public static final int common_google_play_services_invalid_account_text = 2131296304;
        public static final int common_google_play_services_invalid_account_title = 2131296305;
        public static final int common_google_play_services_needs_enabling_title = 2131296306;
        public static final int common_google_play_services_network_error_text = 2131296307;
        public static final int common_google_play_services_network_error_title = 2131296308;
        public static final int common_google_play_services_notification_needs_update_title = 2131296309;
        public static final int common_google_play_services_notification_ticker = 2131296310;
        public static final int common_google_play_services_sign_in_failed_text = 2131296311;
        public static final int common_google_play_services_sign_in_failed_title = 2131296312;
        public static final int common_google_play_services_unknown_issue = 2131296313;
        public static final int common_google_play_services_unsupported_text = 2131296314;
        public static final int common_google_play_services_unsupported_title = 2131296315;
        public static final int common_google_play_services_update_button = 2131296316;
        public static final int common_google_play_services_update_text = 2131296317;
        public static final int common_google_play_services_update_title = 2131296318;
        public static final int common_google_play_services_updating_text = 2131296319;
        public static final int common_google_play_services_updating_title = 2131296320;
        public static final int common_open_on_phone = 2131296321;
        public static final int common_signin_button_text = 2131296359;
        public static final int common_signin_button_text_long = 2131296360;

        public string()
        {
        }
    }

    public static final class integer
    {
        public static final int google_play_services_version = 2131558406;

        public integer()
        {
        }
    }

    public static final class attr
    {
        public static final int ambientEnabled = 2130772212;
        public static final int cameraBearing = 2130772197;
        public static final int cameraTargetLat = 2130772198;
        public static final int cameraTargetLng = 2130772199;
        public static final int cameraTilt = 2130772200;
        public static final int cameraZoom = 2130772201;
        public static final int circleCrop = 2130772195;
        public static final int imageAspectRatio = 2130772194;
        public static final int imageAspectRatioAdjust = 2130772193;
        public static final int liteMode = 2130772202;
        public static final int mapType = 2130772196;
        public static final int uiCompass = 2130772203;
        public static final int uiMapToolbar = 2130772211;
        public static final int uiRotateGestures = 2130772204;
        public static final int uiScrollGestures = 2130772205;
        public static final int uiTiltGestures = 2130772206;
        public static final int uiZoomControls = 2130772207;
        public static final int uiZoomGestures = 2130772208;
        public static final int useViewLifecycle = 2130772209;
        public static final int zOrderOnTop = 2130772210;

        public attr()
        {
        }
    }

    public static final class color
    {
        public static final int common_action_bar_splitter = 2131623983;
        public static final int common_signin_btn_dark_text_default = 2131623984;
        public static final int common_signin_btn_dark_text_disabled = 2131623985;
        public static final int common_signin_btn_dark_text_focused = 2131623986;
        public static final int common_signin_btn_dark_text_pressed = 2131623987;
        public static final int common_signin_btn_default_background = 2131623988;
        public static final int common_signin_btn_light_text_default = 2131623989;
        public static final int common_signin_btn_light_text_disabled = 2131623990;
        public static final int common_signin_btn_light_text_focused = 2131623991;
        public static final int common_signin_btn_light_text_pressed = 2131623992;
        public static final int common_signin_btn_text_dark = 2131624077;
        public static final int common_signin_btn_text_light = 2131624078;

        public color()
        {
        }
    }

    public static final class style
    {

        public style()
        {
        }
    }

    public static final class styleable
    {
        public static final int[] LoadingImageView;
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] MapAttrs;
        public static final int MapAttrs_ambientEnabled = 16;
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_liteMode = 6;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 7;
        public static final int MapAttrs_uiMapToolbar = 15;
        public static final int MapAttrs_uiRotateGestures = 8;
        public static final int MapAttrs_uiScrollGestures = 9;
        public static final int MapAttrs_uiTiltGestures = 10;
        public static final int MapAttrs_uiZoomControls = 11;
        public static final int MapAttrs_uiZoomGestures = 12;
        public static final int MapAttrs_useViewLifecycle = 13;
        public static final int MapAttrs_zOrderOnTop = 14;

        static
        {
            int[] loadingImageViewAttrs = new int[3];
            loadingImageViewAttrs[0] = 2130772193;
            loadingImageViewAttrs[1] = 2130772194;
            loadingImageViewAttrs[2] = 2130772195;
            LoadingImageView = loadingImageViewAttrs;
            int[] mapAttrs = new int[17];
            mapAttrs[0] = 2130772196;
            mapAttrs[1] = 2130772197;
            mapAttrs[2] = 2130772198;
            mapAttrs[3] = 2130772199;
            mapAttrs[4] = 2130772200;
            mapAttrs[5] = 2130772201;
            mapAttrs[6] = 2130772202;
            mapAttrs[7] = 2130772203;
            mapAttrs[8] = 2130772204;
            mapAttrs[9] = 2130772205;
            mapAttrs[10] = 2130772206;
            mapAttrs[11] = 2130772207;
            mapAttrs[12] = 2130772208;
            mapAttrs[13] = 2130772209;
            mapAttrs[14] = 2130772210;
            mapAttrs[15] = 2130772211;
            mapAttrs[16] = 2130772212;
            MapAttrs = mapAttrs;
        }

        public styleable()
        {
        }
    }

    public static final class id
    {
        public static final int adjust_height = 2131755062;
        public static final int adjust_width = 2131755063;
        public static final int hybrid = 2131755064;
        public static final int none = 2131755024;
        public static final int normal = 2131755020;
        public static final int satellite = 2131755065;
        public static final int terrain = 2131755066;
        public static final int wrap_content = 2131755040;

        public id()
        {
        }
    }
}
