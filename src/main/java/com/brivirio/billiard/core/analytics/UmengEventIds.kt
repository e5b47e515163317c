/*
 * Defines the string ids of the 35 analytics events as compile-time constants. UmengEventContracts
 * builds exactly one contract for each of these ids, and its BY_ID map is keyed by these values.
 */
package com.brivirio.billiard.core.analytics

/**
 * As const vals, these strings are inlined at each call site at compile time, so callers must be
 * recompiled to see a changed value.
 */
internal object UmengEventIds {
    const val APP_LAUNCH = "app_launch"
    const val LOGIN_SUCCESS = "login_success"
    const val LOGOUT = "logout"
    const val LOGIN_POPUP_EXPOSURE = "login_popup_exposure"
    const val REGISTER_SUCCESS = "register_success"
    const val PAGE_VIEW = "page_view"
    const val PAGE_STAY = "page_stay"
    const val BANNER_EXPOSURE = "banner_exposure"
    const val BANNER_CLICK = "banner_click"
    const val CONTENT_EXPOSURE = "content_exposure"
    const val CONTENT_CLICK = "content_click"
    const val CONTENT_FAVORITE = "content_favorite"
    const val CONTENT_UNFAVORITE = "content_unfavorite"
    const val CONTENT_COMMENT = "content_comment"
    const val CONTENT_SHARE = "content_share"
    const val VIDEO_PLAY = "video_play"
    const val VIDEO_PROGRESS = "video_progress"
    const val VIDEO_COMPLETE = "video_complete"
    const val VIDEO_EXIT = "video_exit"
    const val MATCH_EXPOSURE = "match_exposure"
    const val MATCH_CLICK = "match_click"
    const val MATCH_SHARE = "match_share"
    const val MATCH_RESERVE_SUCCESS = "match_reserve_success"
    const val LIVE_CLICK = "live_click"
    const val LIVE_PLAY_START = "live_play_start"
    const val LIVE_EXIT = "live_exit"
    /**
     * The value joins match and video without an underscore, like the constant name, so a BY_ID
     * lookup must use this exact string.
     */
    const val MATCHVIDEO_CLICK = "matchvideo_click"
    const val PLAYER_CLICK = "player_click"
    const val PLAYER_FOLLOW = "player_follow"
    const val TOURNAMENT_EXPOSURE = "tournament_exposure"
    const val TOURNAMENT_CLICK = "tournament_click"
    const val SEARCH_CLICK = "search_click"
    const val SEARCH_SUBMIT = "search_submit"
    const val SEARCH_RESULT_CLICK = "search_result_click"
    const val PUSH_CLICK = "push_click"
}
