/*
 * Gives the core ui package's fonts, drawables and strings their int resource IDs, grouped into
 * three nested holder classes that, like R itself, have private constructors and are never
 * instantiated here. Each field holds one ID. The fields are public static but not final, so the
 * Java compiler does not inline them into callers, and every reference reads the field's current
 * value. Within each group the fields are listed alphabetically, and their IDs rise in the same
 * order.
 */
package com.brivirio.billiard.core.ui;

/**
 * Core:ui 模块内的资源引用
 */
public final class R {
    /**
     * The private constructor keeps R a namespace whose members are reached only through the
     * nested classes.
     */
    private R() {
    }

    /**
     * There are three font IDs. outfit_bold and outfit_regular are adjacent, while
     * youshe_title_black skips one value, so no font ID can be computed by adding an offset to
     * another.
     */
    public static final class font {
        private font() {
        }

        public static int outfit_bold = 2131296256;
        public static int outfit_regular = 2131296257;
        public static int youshe_title_black = 2131296259;
    }

    /**
     * There are fifty-three drawable IDs. Gaps between neighbours are common; for example, ic_aaaa
     * and ic_arrow_bottom differ by 3. Refer to each ID by its field, never by arithmetic on
     * another ID.
     */
    public static final class drawable {
        private drawable() {
        }

        public static int ic_aaaa = 2131230947;
        public static int ic_arrow_bottom = 2131230950;
        public static int ic_back_24 = 2131230955;
        /**
         * The three ic_billiard_booking_bell_ variants (filled, outline and white) hold
         * consecutive IDs, 2131230956 to 2131230958.
         */
        public static int ic_billiard_booking_bell_filled = 2131230956;
        public static int ic_billiard_booking_bell_outline = 2131230957;
        public static int ic_billiard_booking_bell_white = 2131230958;
        public static int ic_comment_12 = 2131230971;
        public static int ic_comment_count_13 = 2131230973;
        public static int ic_delete = 2131230977;
        public static int ic_empty = 2131230978;
        public static int ic_empty_match = 2131230979;
        public static int ic_feature_guide_video_arrow = 2131230984;
        public static int ic_feature_guide_video_hand = 2131230985;
        public static int ic_filter_24 = 2131230987;
        /**
         * Each paired _false/_true icon sits on adjacent IDs with the _false one lower, e.g.
         * 2131230988 and 2131230989 here. The same holds for the fullscreen, notification,
         * play_arrow_white and volume_cross pairs.
         */
        public static int ic_filter_false_18 = 2131230988;
        public static int ic_filter_true_18 = 2131230989;
        public static int ic_fullscreen_false = 2131230992;
        public static int ic_fullscreen_true = 2131230993;
        public static int ic_live_other = 2131231028;
        /**
         * The four ic_match_channel_ icons run consecutively from 2131231032 to 2131231035, in
         * alphabetical order of their suffixes.
         */
        public static int ic_match_channel_douyin = 2131231032;
        public static int ic_match_channel_huya = 2131231033;
        public static int ic_match_channel_migu = 2131231034;
        public static int ic_match_channel_tencent = 2131231035;
        public static int ic_match_live_badge = 2131231037;
        public static int ic_match_live_signal_white = 2131231040;
        /**
         * The medal icons are ordered bronze, gold, silver by name rather than by rank, and they
         * have consecutive IDs.
         */
        public static int ic_medal_bronze = 2131231043;
        public static int ic_medal_gold = 2131231044;
        public static int ic_medal_silver = 2131231045;
        public static int ic_mine_item_arrow = 2131231061;
        public static int ic_mine_item_arrow_white = 2131231062;
        public static int ic_more_24 = 2131231065;
        public static int ic_news_video_play = 2131231071;
        public static int ic_notification_false = 2131231072;
        public static int ic_notification_true = 2131231073;
        public static int ic_other = 2131231074;
        public static int ic_play_arrow = 2131231078;
        public static int ic_play_arrow_white_false = 2131231079;
        public static int ic_play_arrow_white_true = 2131231080;
        public static int ic_search_24 = 2131231088;
        public static int ic_search_666 = 2131231089;
        public static int ic_selected_true = 2131231092;
        /**
         * The six ic_share_ entries span 2131231093 to 2131231099 but skip 2131231096, which falls
         * between ic_share_browser and ic_share_link.
         */
        public static int ic_share_24 = 2131231093;
        public static int ic_share_32 = 2131231094;
        public static int ic_share_browser = 2131231095;
        public static int ic_share_link = 2131231097;
        public static int ic_share_moments = 2131231098;
        public static int ic_share_wechat = 2131231099;
        public static int ic_svg_eyes = 2131231106;
        public static int ic_svg_subscribe_32_green = 2131231115;
        public static int ic_svg_subscribe_32_white = 2131231116;
        public static int ic_timer = 2131231119;
        public static int ic_volume_cross_false = 2131231124;
        public static int ic_volume_cross_true = 2131231125;
    }

    /**
     * There are eighty-three string IDs. Most carry a common_ prefix, and the rest use data_,
     * feature_guide_, news_ or no prefix at all (all, illustration_with_text and video).
     */
    public static final class string {
        private string() {
        }

        /**
         * all sorts before every common_ entry, so it holds the lowest string ID here, 2131886517.
         */
        public static int all = 2131886517;
        public static int common_app_name = 2131886603;
        public static int common_auth_error = 2131886604;
        public static int common_back = 2131886605;
        public static int common_cancel = 2131886606;
        public static int common_confirm = 2131886607;
        public static int common_copy_success = 2131886608;
        public static int common_empty = 2131886609;
        public static int common_filter = 2131886610;
        public static int common_image_gallery_close = 2131886611;
        public static int common_image_gallery_load_failed = 2131886612;
        public static int common_image_gallery_page_indicator = 2131886613;
        public static int common_load_more_failed = 2131886614;
        /**
         * common_load_more_failed sorts before common_loading because '_' comes before 'i' in
         * character order, which is why its ID, 2131886614, comes first.
         */
        public static int common_loading = 2131886615;
        public static int common_loading_more = 2131886616;
        public static int common_match_battle_collapse = 2131886617;
        public static int common_match_battle_count = 2131886618;
        public static int common_match_booking = 2131886619;
        public static int common_match_booking_reminder = 2131886620;
        public static int common_match_booking_reminder_done = 2131886621;
        public static int common_match_booking_reserved = 2131886622;
        public static int common_match_booking_submitting = 2131886623;
        public static int common_match_date_pending = 2131886624;
        public static int common_match_date_today = 2131886625;
        public static int common_match_date_yesterday = 2131886626;
        /**
         * The IDs skip 2131886627 here and again skip 2131886629, 2131886642 and 2131886654, so
         * the common_ entries are not one unbroken sequence.
         */
        public static int common_match_live_signal = 2131886628;
        public static int common_match_reservation_subscribe_message = 2131886630;
        public static int common_match_reservation_subscribe_title = 2131886631;
        public static int common_match_score_fetching = 2131886632;
        public static int common_match_status_finished = 2131886633;
        /**
         * common_match_status_live comes before its longer variants (_badge, _ing and _streaming)
         * because a name that is a prefix of another sorts first.
         */
        public static int common_match_status_live = 2131886634;
        public static int common_match_status_live_badge = 2131886635;
        public static int common_match_status_live_ing = 2131886636;
        public static int common_match_status_live_streaming = 2131886637;
        public static int common_match_status_replay = 2131886638;
        public static int common_match_status_upcoming = 2131886639;
        public static int common_match_vs = 2131886640;
        public static int common_network_error = 2131886641;
        public static int common_no_more_data = 2131886643;
        public static int common_notification_permission_denied = 2131886644;
        public static int common_notification_permission_later = 2131886645;
        public static int common_notification_permission_message = 2131886646;
        public static int common_notification_permission_settings = 2131886647;
        public static int common_notification_permission_title = 2131886648;
        public static int common_page_open_failed = 2131886649;
        public static int common_player_follow_subscribe_message = 2131886650;
        public static int common_player_follow_subscribe_title = 2131886651;
        public static int common_pull_loading = 2131886652;
        public static int common_retry = 2131886653;
        public static int common_search = 2131886655;
        public static int common_server_error = 2131886656;
        public static int common_share_browser = 2131886657;
        public static int common_share_copy_link = 2131886658;
        public static int common_share_moments = 2131886659;
        public static int common_share_wechat = 2131886660;
        /**
         * The seven common_time_ strings occupy consecutive IDs, 2131886661 to 2131886667, in name
         * order rather than in time order.
         */
        public static int common_time_before_yesterday = 2131886661;
        public static int common_time_days_ago = 2131886662;
        public static int common_time_hours_ago = 2131886663;
        public static int common_time_just_now = 2131886664;
        public static int common_time_minutes_ago = 2131886665;
        public static int common_time_tomorrow = 2131886666;
        public static int common_time_yesterday = 2131886667;
        public static int common_unknown_error = 2131886668;
        public static int common_webview_upgrade_required = 2131886669;
        /**
         * Past the common_ block the gaps widen: data_clear to data_delete differs by 5, and
         * data_delete to data_replies differs by 116.
         */
        public static int data_clear = 2131886708;
        public static int data_delete = 2131886713;
        public static int data_replies = 2131886829;
        public static int data_wins = 2131886910;
        /**
         * The feature_guide_ IDs are spaced unevenly at first (steps of 9, 9 and 7), and only the
         * last three, 2131886994 to 2131886996, are consecutive.
         */
        public static int feature_guide_close = 2131886969;
        public static int feature_guide_got_it = 2131886978;
        public static int feature_guide_next = 2131886987;
        public static int feature_guide_skip = 2131886994;
        public static int feature_guide_video_desc = 2131886995;
        public static int feature_guide_video_title = 2131886996;
        public static int illustration_with_text = 2131887016;
        /**
         * The news_ strings end with news_read_count_unit and the two news_recommended_matches_
         * entries on consecutive IDs, 2131887709 to 2131887711.
         */
        public static int news_comments_view_detail = 2131887673;
        public static int news_like_count_unit = 2131887690;
        public static int news_match_enter_live_room = 2131887698;
        public static int news_pin_tag = 2131887707;
        public static int news_read_count_unit = 2131887709;
        public static int news_recommended_matches_all = 2131887710;
        public static int news_recommended_matches_title = 2131887711;
        /**
         * video sorts last and so carries the highest string ID, 2131887832.
         */
        public static int video = 2131887832;
    }
}
