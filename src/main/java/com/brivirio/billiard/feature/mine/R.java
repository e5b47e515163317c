package com.brivirio.billiard.feature.mine;

public final class R {

    private R() {
    }

    public static final class string {

        private string() {
        }

        public static int common_cancel = 2131886606;
        public static int common_confirm = 2131886607;
        public static int common_loading = 2131886615;
        public static int common_network_error = 2131886641;
        public static int common_retry = 2131886653;
        public static int common_save = 2131886654;
        public static int common_server_error = 2131886656;
        public static int common_unknown_error = 2131886668;
        public static int common_auth_error = 2131886604;

        public static int mine_about_value_placeholder = 2131887267;
        public static int mine_about_open_market_failed = 2131887262;
        public static int mine_about_update_confirm = 2131887263;
        public static int mine_about_update_later = 2131887265;
        public static int mine_about_update_title = 2131887266;
        public static int mine_about_update_default_message = 2131887264;
        public static int mine_about_dialog_close = 2131887259;

        public static int mine_about_app_name = 2131887253;
        public static int mine_about_version = 2131887268;
        public static int mine_about_desc = 2131887258;
        public static int mine_about_business_cooperation = 2131887254;
        public static int mine_about_filing_number = 2131887261;
        public static int mine_about_copyright_complaint = 2131887257;
        public static int mine_about_business_license = 2131887255;
        public static int mine_about_business_license_image = 2131887256;
        public static int mine_about_empty = 2131887260;

        public static int mine_agreement_title = 2131887348;
        public static int mine_agreement_tab_user = 2131887347;
        public static int mine_agreement_tab_privacy = 2131887346;

        public static int mine_account_phone_placeholder = 2131887340;
        public static int mine_account_phone = 2131887339;
        public static int mine_account_wechat = 2131887345;
        public static int mine_account_apple_id = 2131887270;
        public static int mine_account_deletion_entry = 2131887299;
        public static int mine_account_bound = 2131887276;
        public static int mine_account_confirm_change = 2131887282;
        public static int mine_account_confirm_bind = 2131887281;
        public static int mine_account_change_phone_title = 2131887278;
        public static int mine_account_bind_wechat_pending = 2131887275;
        public static int mine_account_bind_apple_android = 2131887272;
        public static int mine_account_phone_unbound = 2131887341;
        public static int mine_account_current_phone = 2131887284;
        public static int mine_account_change_phone_success = 2131887277;
        public static int mine_account_bind_phone_title = 2131887274;
        public static int mine_account_current_device = 2131887283;
        public static int mine_account_last_active = 2131887335;
        public static int mine_account_devices_hint = 2131887332;
        public static int mine_account_got_it = 2131887334;
        public static int mine_account_bind_phone_success = 2131887273;
        public static int mine_account_already_bound = 2131887269;
        public static int mine_account_apple_user = 2131887271;
        public static int mine_account_login_devices = 2131887337;
        public static int mine_account_login_devices_count = 2131887338;
        public static int mine_account_last_active_just_now = 2131887336;
        public static int mine_account_device_logout = 2131887326;
        public static int mine_account_device_logout_confirm = 2131887327;
        public static int mine_account_device_logout_current_confirm = 2131887328;
        public static int mine_account_device_logout_other_confirm = 2131887330;
        public static int mine_account_device_logout_success = 2131887331;
        public static int mine_account_device_logout_failed = 2131887329;
        public static int mine_account_placeholder_device_iphone = 2131887342;
        public static int mine_account_placeholder_device_xiaomi = 2131887343;
        public static int mine_account_placeholder_masked_phone = 2131887344;
        public static int mine_account_code_placeholder = 2131887280;
        public static int mine_account_get_code = 2131887333;
        public static int mine_account_code_countdown = 2131887279;

        public static int mine_settings_title = 2131887584;
        public static int mine_settings_account = 2131887523;
        public static int mine_settings_notification = 2131887534;
        public static int mine_settings_push = 2131887569;
        public static int mine_settings_push_hint = 2131887571;
        public static int mine_settings_push_off = 2131887573;
        public static int mine_settings_push_on = 2131887574;
        public static int mine_settings_push_app = 2131887570;
        public static int mine_settings_push_in_app = 2131887572;
        public static int mine_settings_push_sound = 2131887576;
        public static int mine_settings_push_restore_defaults = 2131887575;
        public static int mine_settings_notification_booking = 2131887536;
        public static int mine_settings_notification_reply = 2131887547;
        public static int mine_settings_notification_dnd_time = 2131887540;
        public static int mine_settings_notification_night = 2131887544;
        public static int mine_settings_notification_night_hint = 2131887545;
        public static int mine_settings_privacy = 2131887555;
        public static int mine_settings_privacy_track = 2131887567;
        public static int mine_settings_privacy_track_desc = 2131887568;
        public static int mine_settings_privacy_location = 2131887559;
        public static int mine_settings_privacy_location_desc = 2131887560;
        public static int mine_settings_privacy_camera = 2131887556;
        public static int mine_settings_privacy_camera_desc = 2131887557;
        public static int mine_settings_privacy_mic = 2131887561;
        public static int mine_settings_privacy_mic_desc = 2131887562;
        public static int mine_settings_privacy_photo = 2131887563;
        public static int mine_settings_privacy_photo_desc = 2131887564;
        public static int mine_settings_privacy_push = 2131887565;
        public static int mine_settings_privacy_push_desc = 2131887566;
        public static int mine_settings_privacy_go_set = 2131887558;
        public static int mine_settings_notification_enabled_defaults_restored = 2131887542;
        public static int mine_settings_notification_update_success = 2131887553;
        public static int mine_settings_notification_update_failed = 2131887552;
        public static int mine_settings_notification_disabled = 2131887539;
        public static int mine_settings_notification_not_enabled = 2131887546;
        public static int mine_settings_notification_sync_pending = 2131887551;
        public static int mine_settings_notification_go_disable = 2131887543;
        public static int mine_settings_notification_disable_title = 2131887538;
        public static int mine_settings_notification_disable_message = 2131887537;
        public static int mine_settings_notification_enable_guide = 2131887541;
        public static int mine_settings_notification_app_details_guide = 2131887535;
        public static int mine_settings_notification_still_enabled = 2131887550;
        public static int mine_settings_notification_reset_success = 2131887548;
        public static int mine_settings_notification_settings_unavailable = 2131887549;
        public static int mine_settings_reading = 2131887578;
        public static int mine_settings_reading_font_size = 2131887582;
        public static int mine_settings_reading_font_small = 2131887583;
        public static int mine_settings_reading_font_medium = 2131887581;
        public static int mine_settings_reading_font_large = 2131887580;
        public static int mine_settings_reading_auto_play = 2131887579;
        public static int mine_settings_clear_cache_confirm = 2131887525;
        public static int mine_settings_clear_cache_success = 2131887527;
        public static int mine_settings_clear_cache_failed = 2131887526;
        public static int mine_settings_logout_confirm_title = 2131887530;
        public static int mine_settings_logout_confirm_message = 2131887529;
        public static int mine_settings_logout_success = 2131887532;
        public static int mine_settings_logout_loading = 2131887531;
        public static int mine_settings_logout_sync_failed = 2131887533;
        public static int mine_settings_open_market_failed = 2131887554;
        public static int mine_settings_rate = 2131887577;
        public static int mine_settings_clear_cache = 2131887524;
        public static int mine_settings_logout = 2131887528;

        public static int mine_title = 2131887585;
        public static int mine_profile_welcome_back = 2131887522;
        public static int mine_profile_guest_name = 2131887516;
        public static int mine_profile_loading = 2131887519;
        public static int mine_profile_guest_tips = 2131887518;
        public static int mine_profile_guest_tag = 2131887517;
        public static int mine_profile_nickname_default = 2131887520;
        public static int mine_profile_guest = 2131887515;
        public static int mine_profile_phone_label = 2131887521;
        public static int mine_login_tips = 2131887478;
        public static int mine_login = 2131887476;
        public static int mine_login_register = 2131887477;

        public static int mine_entry_invite = 2131887379;
        public static int mine_entry_help = 2131887377;
        public static int mine_entry_feedback = 2131887375;
        public static int mine_entry_about = 2131887371;
        public static int mine_entry_agreement = 2131887372;
        public static int mine_entry_history = 2131887378;
        public static int mine_entry_booking = 2131887373;
        public static int mine_entry_following = 2131887376;
        public static int mine_entry_settings = 2131887381;
        public static int mine_entry_comments = 2131887374;
        public static int mine_entry_reminders = 2131887380;
        public static int mine_logout = 2131887479;

        public static int mine_booking_title = 2131887356;
        public static int mine_booking_empty = 2131887353;
        public static int mine_booking_refresh_failed = 2131887355;
        public static int mine_booking_cancel = 2131887349;
        public static int mine_booking_cancelled = 2131887352;
        public static int mine_booking_cancel_no_change = 2131887351;
        public static int mine_booking_cancel_failed = 2131887350;
        public static int mine_booking_not_started = 2131887354;

        public static int mine_history_tab_viewed = 2131887446;
        public static int mine_history_tab_collected = 2131887445;
        public static int mine_history_edit = 2131887442;
        public static int mine_history_done = 2131887441;
        public static int mine_history_select_all = 2131887444;
        public static int mine_history_delete = 2131887437;
        public static int mine_history_viewed_empty = 2131887447;
        public static int mine_history_collected_empty = 2131887436;
        public static int mine_history_empty_tips = 2131887443;
        public static int mine_history_delete_confirm_title = 2131887439;
        public static int mine_history_delete_confirm_message = 2131887438;
        public static int mine_history_delete_failed = 2131887440;

        public static int mine_following_avatar_placeholder = 2131887406;
        public static int mine_following_native_place = 2131887412;
        public static int mine_following_meta = 2131887411;
        public static int mine_following_win_rate = 2131887414;
        public static int mine_following_follow_time = 2131887410;
        public static int mine_following_unknown = 2131887413;
        public static int mine_following_empty_tips = 2131887409;
        public static int mine_following_empty_sub_tips = 2131887408;
        public static int mine_following_count = 2131887407;

        public static int mine_comments_title = 2131887367;
        public static int mine_comments_tab_my_replies = 2131887365;
        public static int mine_comments_tab_replies_to_me = 2131887366;
        public static int mine_comments_article_icon_description = 2131887357;
        public static int mine_comments_refresh_failed = 2131887361;
        public static int mine_comments_reply_to_label = 2131887364;
        public static int mine_comments_my_comment_label = 2131887358;
        public static int mine_comments_my_reply_label = 2131887360;
        public static int mine_comments_replied_to_me_label = 2131887362;
        public static int mine_comments_view_detail = 2131887368;
        public static int mine_comments_view_reply = 2131887369;
        public static int mine_comments_replies_to_me_empty = 2131887363;
        public static int mine_comments_my_replies_empty = 2131887359;

        public static int mine_feedback_title = 2131887400;
        public static int mine_feedback_type_title = 2131887405;
        public static int mine_feedback_type_product = 2131887404;
        public static int mine_feedback_type_function = 2131887402;
        public static int mine_feedback_type_content = 2131887401;
        public static int mine_feedback_type_other = 2131887403;
        public static int mine_feedback_desc_title = 2131887386;
        public static int mine_feedback_desc_hint = 2131887385;
        public static int mine_feedback_tips = 2131887399;
        public static int mine_feedback_contact_title = 2131887383;
        public static int mine_feedback_contact_hint = 2131887382;
        public static int mine_feedback_submit = 2131887397;
        public static int mine_feedback_content_empty = 2131887384;
        public static int mine_feedback_page = 2131887388;
        public static int mine_feedback_my_feedback = 2131887387;
        public static int mine_feedback_record = 2131887389;
        public static int mine_feedback_status_replied = 2131887396;
        public static int mine_feedback_status_pending = 2131887395;
        public static int mine_feedback_service_reply = 2131887393;
        public static int mine_feedback_service_reply_colon = 2131887394;
        public static int mine_feedback_reply_tips = 2131887392;
        public static int mine_feedback_records_title = 2131887391;
        public static int mine_feedback_records_empty = 2131887390;
        public static int mine_feedback_submit_success = 2131887398;

        public static int mine_help_title = 2131887432;
        public static int mine_help_search_hint = 2131887431;
        public static int mine_help_welcome = 2131887434;
        public static int mine_help_welcome_sub = 2131887435;
        public static int mine_help_category_booking = 2131887416;
        public static int mine_help_category_account = 2131887415;
        public static int mine_help_category_settings = 2131887418;
        public static int mine_help_category_invite = 2131887417;
        public static int mine_help_faq_title = 2131887425;
        public static int mine_help_view_all = 2131887433;
        public static int mine_help_contact_title = 2131887424;
        public static int mine_help_contact_hotline = 2131887422;
        public static int mine_help_contact_hotline_with_hours = 2131887423;
        public static int mine_help_contact_email = 2131887420;
        public static int mine_help_contact_email_fallback = 2131887421;
        public static int mine_help_contact_desc = 2131887419;
        public static int mine_help_search_failed = 2131887430;
        public static int mine_help_search_empty = 2131887429;
        public static int mine_help_filter_failed = 2131887426;
        public static int mine_help_questions_empty = 2131887428;
        public static int mine_help_load_all_failed = 2131887427;

        public static int mine_invite_subtitle = 2131887473;
        public static int mine_invite_share_to = 2131887471;
        public static int mine_invite_share_wechat = 2131887472;
        public static int mine_invite_share_moments = 2131887467;
        public static int mine_invite_share_link = 2131887466;
        public static int mine_invite_share_title = 2131887469;
        public static int mine_invite_share_desc = 2131887464;
        public static int mine_invite_share_title_desc = 2131887470;
        public static int mine_invite_copy_link_failed = 2131887460;
        public static int mine_invite_share_success = 2131887468;
        public static int mine_invite_share_cancelled = 2131887463;
        public static int mine_invite_share_failed = 2131887465;
        public static int mine_invite_wechat_not_installed = 2131887475;
        public static int mine_invite_wechat_launch_failed = 2131887474;
        public static int mine_invite_banner_title = 2131887450;
        public static int mine_invite_banner_subtitle = 2131887449;
        public static int mine_invite_banner_button = 2131887448;
        public static int mine_invite_header_line1 = 2131887461;
        public static int mine_invite_header_line2 = 2131887462;
        public static int mine_invite_card_news_tag = 2131887458;
        public static int mine_invite_card_news_title = 2131887459;
        public static int mine_invite_card_news_desc = 2131887457;
        public static int mine_invite_card_data_tag = 2131887452;
        public static int mine_invite_card_data_title = 2131887453;
        public static int mine_invite_card_data_desc = 2131887451;
        public static int mine_invite_card_live_tag = 2131887455;
        public static int mine_invite_card_live_title = 2131887456;
        public static int mine_invite_card_live_desc = 2131887454;

        public static int mine_edit_profile_content_description = 2131887370;
        public static int mine_profile_edit_title = 2131887514;
        public static int mine_profile_edit_nickname = 2131887502;
        public static int mine_profile_edit_nickname_hint = 2131887504;
        public static int mine_profile_edit_mobile = 2131887496;
        public static int mine_profile_edit_mobile_hint = 2131887498;
        public static int mine_profile_edit_mobile_unbound = 2131887500;
        public static int mine_profile_edit_bind_mobile = 2131887491;
        public static int mine_profile_edit_change_mobile = 2131887494;
        public static int mine_profile_edit_sms_code_hint = 2131887509;
        public static int mine_profile_edit_get_sms_code = 2131887495;
        public static int mine_profile_edit_sms_countdown = 2131887510;
        public static int mine_profile_edit_save_profile = 2131887506;
        public static int mine_profile_edit_nickname_empty = 2131887503;
        public static int mine_profile_edit_mobile_invalid = 2131887499;
        public static int mine_profile_edit_mobile_check_failed = 2131887497;
        public static int mine_profile_edit_mobile_used = 2131887501;
        public static int mine_profile_edit_sms_code_empty = 2131887508;
        public static int mine_profile_edit_save_success = 2131887507;
        public static int mine_profile_edit_save_failed = 2131887505;
        public static int mine_profile_edit_storage_permission_denied = 2131887513;
        public static int mine_profile_edit_camera_permission_denied = 2131887492;
        public static int mine_profile_edit_sms_sent = 2131887512;
        public static int mine_profile_edit_sms_send_failed = 2131887511;
        public static int mine_profile_edit_change_avatar = 2131887493;
        public static int mine_profile_edit_avatar_source_title = 2131887488;
        public static int mine_profile_edit_avatar_camera = 2131887480;
        public static int mine_profile_edit_avatar_gallery = 2131887487;
        public static int mine_profile_edit_avatar_source_too_large = 2131887489;
        public static int mine_profile_edit_avatar_crop_rotate = 2131887484;
        public static int mine_profile_edit_avatar_crop_title = 2131887485;
        public static int mine_profile_edit_avatar_crop_use = 2131887486;
        public static int mine_profile_edit_avatar_crop_failed = 2131887483;
        public static int mine_profile_edit_avatar_camera_failed = 2131887481;
        public static int mine_profile_edit_avatar_compressed_too_large = 2131887482;
        public static int mine_profile_edit_avatar_upload_failed = 2131887490;
    }

    public static final class drawable {

        private drawable() {
        }

        public static int ic_default_avatar = 2131230975;
        public static int ic_default_avatar2 = 2131230976;
        public static int ic_mine_header_bg = 2131231055;
        public static int ic_mine_edit = 2131231052;
        public static int ic_mine_login_arrow = 2131231063;
        public static int ic_mine_invite = 2131231059;
        public static int ic_mine_invite_people = 2131231060;
        public static int ic_mine_help = 2131231056;
        public static int ic_mine_feedback = 2131231053;
        public static int ic_mine_about = 2131231046;
        public static int ic_mine_agreement = 2131231047;
        public static int ic_mine_history = 2131231057;
        public static int ic_mine_booking = 2131231048;
        public static int ic_mine_following = 2131231054;
        public static int ic_mine_settings = 2131231064;
        public static int ic_mine_comment = 2131231049;
        public static int ic_mine_comment_action_arrow = 2131231050;
        public static int ic_mine_history_comment_13 = 2131231058;
        public static int ic_mine_comment_article = 2131231051;
        public static int ic_help_category_account = 2131230995;
        public static int ic_help_category_booking = 2131230996;
        public static int ic_help_category_settings = 2131230998;
        public static int ic_help_category_invite = 2131230997;
        public static int ic_help_hero_question = 2131230999;
        public static int ic_help_question_chevron = 2131231001;
        public static int ic_help_view_all_arrow = 2131231002;
        public static int ic_help_info = 2131231000;
        public static int bg_invite_friends_header = 2131230844;
        public static int ic_arrow_white = 2131230951;
        public static int bg_invite_tag_ribbon = 2131230845;
        public static int ic_carme = 2131230966;
        public static int bg_invite_card_news = 2131230843;
        public static int bg_invite_card_data = 2131230841;
        public static int bg_invite_card_live = 2131230842;
        public static int ic_check_false = 2131230967;
        public static int ic_check_true = 2131230968;
        public static int mine_about_logo = 2131231215;
        public static int mine_about_business_license = 2131231214;
    }

    public static final class xml {

        private xml() {
        }

        public static int profile_avatar_file_paths = 2132082697;
    }
}
