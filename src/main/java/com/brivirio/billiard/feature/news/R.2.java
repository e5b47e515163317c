/*
 * Maps resource names for the news feature to int IDs, grouped by resource kind in two nested
 * holder classes: drawable for images and string for text. Code elsewhere reads a field such as
 * R.string.news_title and passes the int to Android resource APIs like Context.getString or
 * ContextCompat.getDrawable, which look up the actual resource by that ID. There are no methods,
 * no state beyond these static fields, and no required call order.
 */
package com.brivirio.billiard.feature.news;

/**
 * Final, with only a private constructor, so it can be neither subclassed nor instantiated; it
 * only serves as a namespace for the nested holders.
 */
public final class R {
    /**
     * Private so that no instance of R is ever created; nothing needs one, because every member is
     * static.
     */
    private R() {
    }

    /**
     * Image resource IDs; each int is what Android APIs that take a drawable resource ID expect,
     * such as ImageView.setImageResource or ContextCompat.getDrawable.
     */
    public static final class drawable {
        /**
         * These fields are public static but not final, so Java treats them as ordinary variables
         * rather than compile-time constants. Every use reads the field at run time, and none can
         * appear as a switch case label, so code branching on them needs if/else. Any code may
         * also overwrite one, after which lookups through it resolve a different resource or fail
         * with Resources.NotFoundException.
         */
        public static int ic_calendar_tick = 2131230959;
        public static int ic_comment_32 = 2131230972;
        public static int ic_comment_custom_32 = 2131230974;
        public static int ic_fav_32 = 2131230982;
        public static int ic_fav_filled_32 = 2131230983;
        public static int ic_home_vs = 2131231003;
        /**
         * ic_like_false/ic_like_true and ic_svg_favorite_false/ic_svg_favorite_true come as name
         * pairs, but each is a separate ID. Code showing one of a pair must pick the field itself,
         * because nothing here links the two.
         */
        public static int ic_like_false = 2131231016;
        public static int ic_like_filled_12 = 2131231017;
        public static int ic_like_left = 2131231018;
        public static int ic_like_right = 2131231019;
        public static int ic_like_stroke_12 = 2131231020;
        public static int ic_like_true = 2131231021;
        public static int ic_live_7_6 = 2131231022;
        public static int ic_live_8 = 2131231023;
        public static int ic_live_line = 2131231027;
        public static int ic_play_fill = 2131231081;
        public static int ic_popup_ad_close = 2131231082;
        public static int ic_report_20 = 2131231085;
        public static int ic_share_32 = 2131231094;
        public static int ic_share_browser = 2131231095;
        public static int ic_share_custom_22 = 2131231096;
        public static int ic_share_link = 2131231097;
        public static int ic_share_moments = 2131231098;
        public static int ic_share_wechat = 2131231099;
        public static int ic_subscribe_32 = 2131231103;
        public static int ic_svg_chat_bubble_outline = 2131231105;
        public static int ic_svg_favorite_false = 2131231107;
        public static int ic_svg_favorite_true = 2131231108;
        public static int ic_svg_favorited_false = 2131231109;
        public static int ic_svg_favorited_true = 2131231110;
        public static int ic_svg_share = 2131231112;
        public static int ic_svg_star_border_false = 2131231113;
        public static int ic_svg_star_border_true = 2131231114;
        public static int ic_time_12 = 2131231118;
        public static int ic_versus_item_bg = 2131231123;
        public static int ic_wonderful_replay_bg = 2131231127;

        /**
         * Private for the same reason as R's constructor; drawable exists only to hold static IDs.
         */
        private drawable() {
        }
    }

    /**
     * Text resource IDs; Context.getString(id) returns the text for the current locale, so a field
     * here never holds the text itself.
     */
    public static final class string {
        /**
         * Entries without the news_ prefix, such as cancelled, common_cancel and
         * feature_guide_home_title, sit in this class too; the prefix is only part of the name and
         * does not place an entry in a separate class.
         */
        public static int cancelled = 2131886591;
        public static int common_cancel = 2131886606;
        public static int common_news_not_found = 2131886642;
        public static int feature_guide_home_desc = 2131886979;
        public static int feature_guide_home_title = 2131886980;
        public static int news_all_comments = 2131887662;
        public static int news_collapse_replies = 2131887663;
        /**
         * news_comment_count, news_reply_count and the news_time_*_ago entries are plain IDs like
         * the rest. Whether their text takes format arguments is set by the resource, not here, so
         * a caller passing arguments to getString(id, args) must match that resource.
         */
        public static int news_comment_count = 2131887664;
        public static int news_comment_delete_failed = 2131887665;
        public static int news_comment_deleted = 2131887666;
        public static int news_comment_like_failed = 2131887667;
        public static int news_comment_reply_muted = 2131887668;
        public static int news_comment_reply_too_long = 2131887669;
        public static int news_comment_send_failed = 2131887670;
        public static int news_comment_sent = 2131887671;
        public static int news_comment_title = 2131887672;
        public static int news_detail_id = 2131887674;
        public static int news_detail_loading = 2131887675;
        public static int news_detail_no_content = 2131887676;
        public static int news_detail_no_title = 2131887677;
        public static int news_detail_title = 2131887678;
        public static int news_empty = 2131887679;
        public static int news_empty_comment_tip = 2131887680;
        public static int news_expand_more_replies = 2131887681;
        public static int news_expand_replies = 2131887682;
        public static int news_favorite_content_description = 2131887683;
        public static int news_favorite_failed = 2131887684;
        public static int news_favorite_success = 2131887685;
        public static int news_highlight_replay_title = 2131887686;
        public static int news_inline_reply_to = 2131887687;
        public static int news_input_placeholder = 2131887688;
        public static int news_input_video_placeholder = 2131887689;
        public static int news_like_success = 2131887691;
        public static int news_match_booking_cancelled = 2131887692;
        public static int news_match_booking_failed = 2131887693;
        public static int news_match_booking_submitting = 2131887694;
        public static int news_match_booking_success = 2131887695;
        public static int news_match_cancel_booking = 2131887696;
        public static int news_match_click_book = 2131887697;
        public static int news_match_live = 2131887699;
        public static int news_match_refresh_failed = 2131887700;
        public static int news_match_today = 2131887701;
        public static int news_match_unstarted = 2131887702;
        public static int news_match_versus = 2131887703;
        public static int news_more_options = 2131887704;
        public static int news_operation_failed = 2131887705;
        public static int news_ops_banner_content_description = 2131887706;
        public static int news_popup_ad_close = 2131887708;
        public static int news_recommended_matches_all = 2131887710;
        public static int news_recommended_matches_title = 2131887711;
        public static int news_reply = 2131887712;
        public static int news_reply_all = 2131887713;
        public static int news_reply_count = 2131887714;
        public static int news_reply_title = 2131887715;
        public static int news_reply_to = 2131887716;
        public static int news_report_content_required = 2131887717;
        public static int news_report_failed = 2131887718;
        public static int news_report_other_counter = 2131887719;
        public static int news_report_other_hint = 2131887720;
        public static int news_report_page_subtitle = 2131887721;
        public static int news_report_reason_abuse = 2131887722;
        public static int news_report_reason_advertising = 2131887723;
        public static int news_report_reason_false_info = 2131887724;
        public static int news_report_reason_infringement = 2131887725;
        public static int news_report_reason_other = 2131887726;
        public static int news_report_reason_vulgar = 2131887727;
        public static int news_report_submit = 2131887728;
        public static int news_report_submitting = 2131887729;
        public static int news_report_success = 2131887730;
        public static int news_report_title = 2131887731;
        public static int news_send = 2131887732;
        public static int news_share_browser = 2131887733;
        public static int news_share_cancelled = 2131887734;
        public static int news_share_copy_link = 2131887735;
        public static int news_share_description = 2131887736;
        public static int news_share_failed = 2131887737;
        public static int news_share_launch_failed = 2131887738;
        public static int news_share_moments = 2131887739;
        public static int news_share_success = 2131887740;
        public static int news_share_video_description = 2131887741;
        public static int news_share_wechat = 2131887742;
        public static int news_share_wechat_not_installed = 2131887743;
        public static int news_sort_earliest = 2131887744;
        public static int news_sort_hottest = 2131887745;
        public static int news_sort_latest = 2131887746;
        public static int news_time_days_ago = 2131887747;
        public static int news_time_hours_ago = 2131887748;
        public static int news_title = 2131887749;
        public static int news_video_play = 2131887750;
        /**
         * The video_player_ entries share this class with the news entries; renaming one means
         * changing every reference, since code refers to each field by name.
         */
        public static int video_player_comment_loading = 2131887833;
        public static int video_player_comment_title = 2131887834;
        public static int video_player_exit_fullscreen = 2131887835;
        public static int video_player_favorite_video = 2131887836;
        public static int video_player_fullscreen = 2131887837;
        public static int video_player_like_video = 2131887838;
        public static int video_player_no_more_videos = 2131887839;
        public static int video_player_share_link_unavailable = 2131887840;
        public static int video_player_share_video = 2131887841;
        public static int video_player_under_development = 2131887842;

        /**
         * Private for the same reason as the other holders: string is only a namespace for its
         * static fields.
         */
        private string() {
        }
    }
}
