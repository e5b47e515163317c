package com.brivirio.billiard.core.ui;

/**
 * core-ui 模块资源引用包装类。
 */
public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static int all = 0x7f1201b5;
        public static int common_app_name = 0x7f12020b;
        public static int common_auth_error = 0x7f12020c;
        public static int common_back = 0x7f12020d;
        public static int common_cancel = 0x7f12020e;
        public static int common_confirm = 0x7f12020f;
        public static int common_copy_success = 0x7f120210;
        public static int common_empty = 0x7f120211;
        public static int common_filter = 0x7f120212;
        public static int common_loading = 0x7f120217;
        public static int common_load_more_failed = 0x7f120216;
        public static int common_loading_more = 0x7f120218;
        public static int common_match_battle_collapse = 0x7f120219;
        public static int common_match_battle_count = 0x7f12021a;
        public static int common_match_booking = 0x7f12021b;
        public static int common_match_booking_reminder = 0x7f12021c;
        public static int common_match_booking_reminder_done = 0x7f12021d;
        public static int common_match_booking_reserved = 0x7f12021e;
        public static int common_match_booking_submitting = 0x7f12021f;
        public static int common_match_date_pending = 0x7f120220;
        public static int common_match_date_today = 0x7f120221;
        public static int common_match_date_yesterday = 0x7f120222;
        public static int common_match_live_signal = 0x7f120224;
        public static int common_match_reservation_subscribe_message = 0x7f120226;
        public static int common_match_reservation_subscribe_title = 0x7f120227;
        public static int common_match_score_fetching = 0x7f120228;
        public static int common_match_status_finished = 0x7f120229;
        public static int common_match_status_live = 0x7f12022a;
        public static int common_match_status_live_badge = 0x7f12022b;
        public static int common_match_status_live_ing = 0x7f12022c;
        public static int common_match_status_live_streaming = 0x7f12022d;
        public static int common_match_status_replay = 0x7f12022e;
        public static int common_match_status_upcoming = 0x7f12022f;
        public static int common_match_vs = 0x7f120230;
        public static int common_network_error = 0x7f120231;
        public static int common_no_more_data = 0x7f120233;
        public static int common_notification_permission_denied = 0x7f120234;
        public static int common_notification_permission_later = 0x7f120235;
        public static int common_notification_permission_message = 0x7f120236;
        public static int common_notification_permission_settings = 0x7f120237;
        public static int common_notification_permission_title = 0x7f120238;
        public static int common_page_open_failed = 0x7f120239;
        public static int common_player_follow_subscribe_message = 0x7f12023a;
        public static int common_player_follow_subscribe_title = 0x7f12023b;
        public static int common_player_strength = 0x7f12023c;
        public static int common_pull_loading = 0x7f12023d;
        public static int common_retry = 0x7f12023e;
        public static int common_server_error = 0x7f120241;
        public static int common_search = 0x7f120240;
        public static int common_share_browser = 0x7f120242;
        public static int common_share_copy_link = 0x7f120243;
        public static int common_share_moments = 0x7f120244;
        public static int common_share_wechat = 0x7f120245;
        public static int common_time_before_yesterday = 0x7f120246;
        public static int common_time_days_ago = 0x7f120247;
        public static int common_time_hours_ago = 0x7f120248;
        public static int common_time_just_now = 0x7f120249;
        public static int common_time_minutes_ago = 0x7f12024a;
        public static int common_time_tomorrow = 0x7f12024b;
        public static int common_time_yesterday = 0x7f12024c;
        public static int common_unknown_error = 0x7f12024d;
        public static int common_webview_upgrade_required = 0x7f12024e;
        public static int feature_guide_close = 0x7f12037f;
        public static int feature_guide_got_it = 0x7f120388;
        public static int feature_guide_next = 0x7f120391;
        public static int data_delete = 0x7f12027e;
        public static int data_clear = 0x7f120279;
        public static int data_replies = 0x7f1202f3;
        public static int data_wins = 0x7f120344;
        public static int feature_guide_skip = 0x7f120398;
        public static int news_pin_tag = 0x7f120672;
        public static int news_recommended_matches_all = 0x7f120675;
        public static int news_recommended_matches_title = 0x7f120676;

        public static int illustration_with_text = 0x7f1203ae;
        public static int news_comments_view_detail = 0x7f12064d;

        public static int news_like_count_unit = 0x7f120661;
        public static int news_match_enter_live_room = 0x7f120669;
        public static int news_read_count_unit = 0x7f120674;

        public static int feature_guide_video_desc = 0x7f120399;
        public static int feature_guide_video_title = 0x7f12039a;
        public static int video = 0x7f1206f0;
        public static int common_image_gallery_close = 0x7f120213;
        public static int common_image_gallery_load_failed = 0x7f120214;
        public static int common_image_gallery_page_indicator = 0x7f120215;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int ic_aaaa = 0x7f0800e3;
        public static int ic_arrow_bottom = 0x7f0800e6;
        public static int ic_arrow_top_blak = 0x7f0800e8;
        public static int ic_arrow_bottom_blak = 0x7f0800e7;
        public static int ic_back_24 = 0x7f0800ed;
        public static int ic_back_40 = 0x7f0800ee;
        public static int ic_billiard_booking_bell_white = 0x7f0800f1;
        public static int ic_billiard_booking_bell_filled = 0x7f0800ef;
        public static int ic_billiard_booking_bell_outline = 0x7f0800f0;
        public static int ic_comment_12 = 0x7f0800ff;
        public static int ic_comment_count_13 = 0x7f080101;

        public static int ic_delete = 0x7f080105;
        public static int ic_empty = 0x7f080106;
        public static int ic_empty_match = 0x7f080107;
        public static int ic_filter_24 = 0x7f08010f;
        public static int ic_filter_false_18 = 0x7f080110;
        public static int ic_filter_true_18 = 0x7f080111;
        public static int ic_fullscreen_false = 0x7f080114;
        public static int ic_fullscreen_true = 0x7f080115;
        public static int ic_head_vs = 0x7f080116;
        public static int ic_feature_guide_video_arrow = 0x7f08010c;
        public static int ic_feature_guide_video_hand = 0x7f08010d;
        public static int ic_no_video = 0x7f080166;
        public static int ic_match_channel_douyin = 0x7f08013e;
        public static int ic_match_channel_huya = 0x7f08013f;
        public static int ic_match_channel_migu = 0x7f080140;
        public static int ic_match_channel_tencent = 0x7f080141;
        public static int ic_match_live_badge = 0x7f080143;
        public static int ic_match_live_signal_white = 0x7f080146;
        public static int ic_medal_bronze = 0x7f080149;
        public static int ic_medal_gold = 0x7f08014a;
        public static int ic_medal_silver = 0x7f08014b;
        public static int ic_mine_item_arrow = 0x7f08015b;
        public static int ic_more_24 = 0x7f08015f;

        public static int ic_mine_item_arrow_white = 0x7f08015c;
        public static int ic_news_video_play = 0x7f080165;
        public static int ic_notification_false = 0x7f080167;
        public static int ic_notification_true = 0x7f080168;

        public static int ic_other = 0x7f080169;
        public static int ic_play_arrow = 0x7f08016d;
        public static int ic_play_arrow_white_false = 0x7f08016e;
        public static int ic_play_arrow_white_true = 0x7f08016f;
        public static int ic_score_hidden = 0x7f080177;
        public static int ic_search_24 = 0x7f080178;
        public static int ic_search_666 = 0x7f080179;
        public static int ic_search_white = 0x7f08017b;
        public static int ic_selected_true = 0x7f08017d;
        public static int ic_share_24 = 0x7f08017e;
        public static int ic_share_32 = 0x7f08017f;
        public static int ic_share_browser = 0x7f080180;
        public static int ic_share_link = 0x7f080182;
        public static int ic_share_moments = 0x7f080183;
        public static int ic_share_wechat = 0x7f080184;
        public static int ic_title_bg = 0x7f08019c;
        public static int ic_title_other = 0x7f08019d;
        public static int ic_volume_cross_false = 0x7f0801a2;
        public static int ic_volume_cross_true = 0x7f0801a3;
        public static int ic_svg_eyes = 0x7f08018e;
        public static int ic_svg_subscribe_32_green = 0x7f080197;
        public static int ic_svg_subscribe_32_white = 0x7f080198;
        public static int ic_timer = 0x7f08019b;
        public static int ic_live_other = 0x7f08013a;
    }

    public static final class font {
        private font() {
        }

        public static int outfit_bold = 0x7f090000;
        public static int outfit_regular = 0x7f090001;
        public static int youshe_title_black = 0x7f090003;
    }
}
