package com.brivirio.billiard.feature.match;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static int common_auth_error = 2131886604;
        public static int common_loading = 2131886615;
        public static int common_match_invalid_id = 2131886627;
        public static int common_match_not_found = 2131886629;
        public static int common_network_error = 2131886641;
        public static int common_retry = 2131886654;
        public static int common_server_error = 2131886657;
        public static int common_unknown_error = 2131886669;
        public static int feature_guide_match_1_desc =
                2131886987;
        public static int feature_guide_match_1_title =
                2131886988;
        public static int feature_guide_match_2_desc =
                2131886989;
        public static int feature_guide_match_2_title =
                2131886990;
        public static int feature_guide_match_3_desc =
                2131886991;
        public static int feature_guide_match_3_title =
                2131886992;
        public static int match_battle_count = 2131887106;
        public static int match_booking_cancelled = 2131887107;
        public static int match_booking_content_description =
                2131887108;
        public static int match_booking_failed = 2131887109;
        public static int match_booking_reserved_content_description =
                2131887110;
        public static int match_booking_submitting_content_description =
                2131887111;
        public static int match_booking_success = 2131887112;
        public static int match_detail_chat_closed =
                2131887113;
        public static int match_detail_chat_connection_failed =
                2131887114;
        public static int match_detail_chat_empty =
                2131887115;
        public static int match_detail_chat_hint =
                2131887116;
        public static int match_detail_chat_hint2 = 2131887117;
        public static int match_detail_chat_history_failed =
                2131887118;
        public static int match_detail_chat_message_too_long =
                2131887119;
        public static int match_detail_chat_muted =
                2131887120;
        public static int match_detail_chat_posting_permission_unavailable =
                2131887121;
        public static int match_detail_chat_reconnecting =
                2131887122;
        public static int match_detail_chat_retry_send =
                2131887123;
        public static int match_detail_chat_sending =
                2131887124;
        public static int match_detail_live_action_need_media =
                2131887125;
        public static int match_detail_live_audio_permission_toast =
                2131887126;
        public static int match_detail_live_badge =
                2131887127;
        public static int match_detail_live_empty =
                2131887128;
        public static int match_detail_live_source_close =
                2131887129;
        public static int match_detail_live_source_empty =
                2131887130;
        public static int match_detail_live_source_line =
                2131887131;
        public static int match_detail_live_source_title =
                2131887132;
        public static int match_detail_live_timeline =
                2131887133;
        public static int match_detail_match_record_current_match =
                2131887134;
        public static int match_detail_match_record_empty =
                2131887135;
        public static int match_detail_match_record_score_pending =
                2131887136;
        public static int match_detail_match_record_unknown_player =
                2131887137;
        public static int match_detail_match_record_win =
                2131887138;
        public static int match_detail_me = 2131887139;
        public static int match_detail_mini_player =
                2131887140;
        public static int match_detail_mini_player_close =
                2131887141;
        public static int match_detail_mini_player_expand =
                2131887142;
        public static int match_detail_more = 2131887143;
        public static int match_detail_no_live = 2131887144;
        public static int match_detail_overlay_permission_required =
                2131887145;
        public static int match_detail_playback_speed =
                2131887146;
        public static int match_detail_playback_speed_confirm =
                2131887147;
        public static int match_detail_quality = 2131887148;
        public static int match_detail_quality_close =
                2131887149;
        public static int match_detail_quality_hd = 2131887150;
        public static int match_detail_quality_settings =
                2131887151;
        public static int match_detail_quality_trial =
                2131887152;
        public static int match_detail_referee = 2131887153;
        public static int match_detail_referee_badge =
                2131887154;
        public static int match_detail_report = 2131887155;
        public static int match_detail_score_pending =
                2131887156;
        public static int match_detail_send = 2131887157;
        public static int match_detail_share = 2131887158;
        public static int match_detail_share_cancelled =
                2131887159;
        public static int match_detail_share_chooser =
                2131887160;
        public static int match_detail_share_failed =
                2131887161;
        public static int match_detail_share_launch_failed =
                2131887162;
        public static int match_detail_share_link_unavailable =
                2131887163;
        public static int match_detail_share_live_description =
                2131887164;
        public static int match_detail_share_no_title =
                2131887165;
        public static int match_detail_share_success =
                2131887166;
        public static int match_detail_share_title_with_players =
                2131887167;
        public static int match_detail_share_wechat_not_installed =
                2131887168;
        public static int match_detail_stat_big_gold =
                2131887169;
        public static int match_detail_stat_championships =
                2131887170;
        public static int match_detail_stat_clearance =
                2131887171;
        public static int match_detail_stat_duration =
                2131887172;
        public static int match_detail_stat_event_count =
                2131887173;
        public static int match_detail_stat_fouls =
                2131887174;
        public static int match_detail_stat_frame_count =
                2131887175;
        public static int match_detail_stat_frame_wins =
                2131887176;
        public static int match_detail_stat_highest_consecutive_championships =
                2131887177;
        public static int match_detail_stat_highest_win_streak =
                2131887178;
        public static int match_detail_stat_losses =
                2131887179;
        public static int match_detail_stat_match_count =
                2131887180;
        public static int match_detail_stat_missed_opportunity =
                2131887181;
        public static int match_detail_stat_run_clear =
                2131887182;
        public static int match_detail_stat_score = 2131887183;
        public static int match_detail_stat_small_gold =
                2131887184;
        public static int match_detail_stat_wins = 2131887185;
        public static int match_detail_stats_break_run =
                2131887186;
        public static int match_detail_stats_empty =
                2131887187;
        public static int match_detail_stats_header_item =
                2131887188;
        public static int match_detail_stats_run_out =
                2131887189;
        public static int match_detail_status_finished =
                2131887190;
        public static int match_detail_status_in_progress =
                2131887191;
        public static int match_detail_status_live =
                2131887192;
        public static int match_detail_status_live_finished =
                2131887193;
        public static int match_detail_status_upcoming =
                2131887194;
        public static int match_detail_support = 2131887195;
        public static int match_detail_support_already =
                2131887196;
        public static int match_detail_support_failed =
                2131887197;
        public static int match_detail_support_not_available =
                2131887198;
        public static int match_detail_support_percent =
                2131887199;
        public static int match_detail_support_success =
                2131887200;
        public static int match_detail_tab_chat = 2131887201;
        public static int match_detail_tab_live = 2131887202;
        public static int match_detail_tab_match_record =
                2131887203;
        public static int match_detail_tab_stats = 2131887204;
        public static int match_detail_time_pending =
                2131887205;
        public static int match_detail_title = 2131887206;
        public static int match_detail_toast_feature_in_progress =
                2131887207;
        public static int match_detail_toast_feedback_coming_soon =
                2131887208;
        public static int match_detail_toast_live_ended =
                2131887209;
        public static int match_detail_toast_send_failed =
                2131887210;
        public static int match_detail_toast_sent =
                2131887211;
        public static int match_detail_toast_share_coming_soon =
                2131887212;
        public static int match_detail_toast_subscribed =
                2131887213;
        public static int match_detail_upcoming_desc =
                2131887214;
        public static int match_detail_upcoming_hint =
                2131887215;
        public static int match_detail_upcoming_title =
                2131887216;
        public static int match_detail_vs = 2131887217;
        public static int match_detail_watch_live = 2131887218;
        public static int match_detail_watch_replay =
                2131887219;
        public static int match_empty = 2131887220;
        public static int match_empty_live = 2131887221;
        public static int match_empty_replay = 2131887222;
        public static int match_empty_with_filter = 2131887223;
        public static int match_filter_all = 2131887224;
        public static int match_filter_title = 2131887225;
        public static int match_loading_please_wait =
                2131887226;
        public static int match_person_history_desc =
                2131887227;
        public static int match_person_history_title =
                2131887228;
        public static int match_person_performance_title =
                2131887229;
        public static int match_person_title = 2131887230;
        public static int match_player_profile_fetching =
                2131887231;
        public static int match_refresh_failed = 2131887232;
        public static int match_same_slot_count = 2131887233;
        public static int match_status_finished = 2131887234;
        public static int match_status_live = 2131887235;
        public static int match_status_live_badge = 2131887236;
        public static int match_status_upcoming = 2131887237;
        public static int match_tab_all = 2131887238;
        public static int match_tab_live = 2131887239;
        public static int match_tab_replay = 2131887240;
        public static int match_top_title = 2131887241;
        public static int match_view_all = 2131887242;
        public static int strength = 2131887837;
    }

    public static final class style {
        private style() {
        }

        public static int Theme_Billiard_MatchDetailAdmission = 2131952349;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int bg_match_detail_header = 2131230849;
        public static int ic_like = 2131231021;
        public static int ic_like_left = 2131231024;
        public static int ic_like_right = 2131231025;
        public static int ic_match_detail_bg = 2131231042;
        public static int ic_match_live_play = 2131231044;
        public static int ic_match_live_signal = 2131231045;
        public static int ic_match_live_source_close = 2131231047;
        public static int ic_match_referee_badge = 2131231048;
        public static int ic_play = 2131231084;
        public static int ic_quality_panel_close = 2131231091;
        public static int ic_speed_sheet_left = 2131231109;
        public static int ic_speed_sheet_right = 2131231110;
        public static int ic_speed_sheet_triangle = 2131231111;
        public static int ic_vs = 2131231140;
    }
}
