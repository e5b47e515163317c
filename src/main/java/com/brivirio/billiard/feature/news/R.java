package com.brivirio.billiard.feature.news;

/**
 * News feature module resource IDs.
 */
public final class R {

    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int ic_calendar_tick = 2131230962;
        public static int ic_comment_32 = 2131230976;
        public static int ic_comment_custom_32 = 2131230978;

        public static int ic_fav_32 = 2131230986;
        public static int ic_fav_filled_32 = 2131230987;
        public static int ic_highlight_replay = 2131231008;
        public static int ic_home_vs = 2131231009;
        public static int ic_like_false = 2131231022;
        public static int ic_like_filled_12 = 2131231023;
        public static int ic_like_left = 2131231024;
        public static int ic_like_right = 2131231025;
        public static int ic_like_stroke_12 = 2131231026;
        public static int ic_like_true = 2131231027;
        public static int ic_live_7_6 = 2131231028;
        public static int ic_live_8 = 2131231029;
        public static int ic_live_line = 2131231033;
        public static int ic_play_fill = 2131231088;
        public static int ic_popup_ad_close = 2131231089;
        public static int ic_report_20 = 2131231092;
        public static int ic_share_32 = 2131231103;
        public static int ic_share_browser = 2131231104;
        public static int ic_share_custom_22 = 2131231105;
        public static int ic_share_link = 2131231106;
        public static int ic_share_moments = 2131231107;
        public static int ic_share_wechat = 2131231108;
        public static int ic_subscribe_32 = 2131231115;
        public static int ic_svg_chat_bubble_outline = 2131231117;
        public static int ic_svg_favorite_false = 2131231119;
        public static int ic_svg_favorite_true = 2131231120;
        public static int ic_svg_favorited_false = 2131231121;
        public static int ic_svg_favorited_true = 2131231122;
        public static int ic_svg_share = 2131231124;
        public static int ic_svg_star_border_false = 2131231125;
        public static int ic_svg_star_border_true = 2131231126;
        public static int ic_time_12 = 2131231130;
        public static int ic_versus_item_bg = 2131231137;
        public static int ic_wonderful_replay_bg = 2131231141;
    }

    public static final class string {
        private string() {}

        // Common
        public static int cancelled = 2131886591;
        public static int common_cancel = 2131886606;
        public static int common_news_not_found = 2131886642;

        // Feature guide
        public static int feature_guide_home_desc = 2131886985;
        public static int feature_guide_home_title = 2131886986;

        // News
        public static int news_all_comments = 2131887682;
        public static int news_collapse_replies = 2131887683;
        public static int news_comment_count = 2131887684;
        public static int news_comment_delete_failed = 2131887685;
        public static int news_comment_deleted = 2131887686;
        public static int news_comment_like_failed = 2131887687;
        public static int news_comment_reply_muted = 2131887688;
        public static int news_comment_reply_too_long = 2131887689;
        public static int news_comment_send_failed = 2131887690;
        public static int news_comment_sent = 2131887691;
        public static int news_comment_title = 2131887692;
        public static int news_detail_id = 2131887694;
        public static int news_detail_loading = 2131887695;
        public static int news_detail_no_content = 2131887696;
        public static int news_detail_no_title = 2131887697;
        public static int news_detail_title = 2131887698;
        public static int news_empty = 2131887699;
        public static int news_empty_comment_tip = 2131887700;
        public static int news_expand_more_replies = 2131887701;
        public static int news_expand_replies = 2131887702;
        public static int news_favorite_content_description = 2131887703;
        public static int news_favorite_failed = 2131887704;
        public static int news_favorite_success = 2131887705;
        public static int news_highlight_replay_empty = 2131887706;
        public static int news_highlight_replay_loading = 2131887707;
        public static int news_highlight_replay_no_more = 2131887708;
        public static int news_highlight_replay_title = 2131887709;
        public static int news_inline_reply_to = 2131887710;
        public static int news_input_placeholder = 2131887711;
        public static int news_input_video_placeholder = 2131887712;
        public static int news_like_success = 2131887714;
        public static int news_match_booking_cancelled = 2131887715;
        public static int news_match_booking_failed = 2131887716;
        public static int news_match_booking_submitting = 2131887717;
        public static int news_match_booking_success = 2131887718;
        public static int news_match_cancel_booking = 2131887719;
        public static int news_match_click_book = 2131887720;
        public static int news_match_live = 2131887722;
        public static int news_match_refresh_failed = 2131887723;
        public static int news_match_today = 2131887724;
        public static int news_match_unstarted = 2131887725;
        public static int news_match_versus = 2131887726;
        public static int news_more_options = 2131887727;
        public static int news_operation_failed = 2131887728;
        public static int news_ops_banner_content_description = 2131887729;
        public static int news_popup_ad_close = 2131887731;
        public static int news_recommended_matches_all = 2131887733;
        public static int news_recommended_matches_title = 2131887734;
        public static int news_reply = 2131887735;
        public static int news_reply_all = 2131887736;
        public static int news_reply_count = 2131887737;
        public static int news_reply_title = 2131887738;
        public static int news_reply_to = 2131887739;
        public static int news_report_content_required = 2131887740;
        public static int news_report_failed = 2131887741;
        public static int news_report_other_counter = 2131887742;
        public static int news_report_other_hint = 2131887743;
        public static int news_report_page_subtitle = 2131887744;
        public static int news_report_reason_abuse = 2131887745;
        public static int news_report_reason_advertising = 2131887746;
        public static int news_report_reason_false_info = 2131887747;
        public static int news_report_reason_infringement = 2131887748;
        public static int news_report_reason_other = 2131887749;
        public static int news_report_reason_vulgar = 2131887750;
        public static int news_report_submit = 2131887751;
        public static int news_report_submitting = 2131887752;
        public static int news_report_success = 2131887753;
        public static int news_report_title = 2131887754;
        public static int news_send = 2131887755;
        public static int news_share_browser = 2131887756;
        public static int news_share_cancelled = 2131887757;
        public static int news_share_copy_link = 2131887758;
        public static int news_share_description = 2131887759;
        public static int news_share_failed = 2131887760;
        public static int news_share_launch_failed = 2131887761;
        public static int news_share_moments = 2131887762;
        public static int news_share_success = 2131887763;
        public static int news_share_video_description = 2131887764;
        public static int news_share_wechat = 2131887765;
        public static int news_share_wechat_not_installed = 2131887766;
        public static int news_sort_earliest = 2131887767;
        public static int news_sort_hottest = 2131887768;
        public static int news_sort_latest = 2131887769;
        public static int news_time_days_ago = 2131887770;
        public static int news_time_hours_ago = 2131887771;
        public static int news_title = 2131887772;
        public static int news_video_play = 2131887773;

        // Video Player
        public static int video_player_comment_loading = 2131887857;
        public static int video_player_comment_title = 2131887858;
        public static int video_player_exit_fullscreen = 2131887859;
        public static int video_player_favorite_empty = 2131887860;
        public static int video_player_favorite_video = 2131887861;
        public static int video_player_fullscreen = 2131887862;
        public static int video_player_like_video = 2131887863;
        public static int video_player_no_more_videos = 2131887864;
        public static int video_player_share_link_unavailable = 2131887865;
        public static int video_player_share_video = 2131887866;
        public static int video_player_under_development = 2131887867;
    }
}
