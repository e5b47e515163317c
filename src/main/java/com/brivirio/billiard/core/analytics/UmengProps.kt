/*
 * Names the property keys sent with analytics events, grouped by area, plus the two has_live
 * values and the set of common keys. UmengEventContracts refers to these constants rather than
 * literals, so each key's sent string is defined only here.
 */
package com.brivirio.billiard.core.analytics

internal object UmengProps {
    /**
     * USER_ID, REGISTER_TIME and LAST_LOGIN_TIME are the only keys in this block left out of
     * COMMON_PROPERTIES.
     */
    const val USER_ID = "user_id"
    const val ANONYMOUS_ID = "anonymous_id"
    const val DEVICE_ID = "device_id"
    const val SESSION_ID = "session_id"
    const val PLATFORM = "platform"
    const val APP_VERSION = "app_version"
    const val CHANNEL = "channel"
    const val MANUFACTURER = "manufacturer"
    const val MANUFACTURER_MODEL = "manufacturer_model"
    const val X_OS_VERSION = "x_os_version"
    const val OS_VERSION = "os_version"
    const val NETWORK_TYPE = "network_type"
    const val EVENT_TIME = "event_time"
    const val REGISTER_TIME = "register_time"
    const val LAST_LOGIN_TIME = "last_login_time"

    /**
     * PAGE_ID is a common property, while contracts such as PAGE_VIEW and PAGE_STAY require
     * PAGE_NAME instead.
     */
    const val PAGE_ID = "page_id"
    const val SOURCE_PAGE = "source_page"
    const val PAGE_NAME = "page_name"
    const val PAGE_DURATION_SEC = "page_duration_sec"

    const val BANNER_ID = "banner_id"
    const val JUMP_TYPE = "jump_type"
    /**
     * This value is camelCase, unlike its snake_case neighbours. BIZ_TYPE and LANDING_PAGE_TYPE
     * are camelCase too, so values can't be derived from constant names.
     */
    const val JUMP_URL = "jumpUrl"

    const val MATCH_ID = "match_id"
    const val MATCH_STATUS = "match_status"
    const val PLAYER_A_ID = "player_a_id"
    const val PLAYER_B_ID = "player_b_id"
    const val HAS_LIVE = "has_live"
    const val EXPOSURE_DURATION_SEC = "exposure_duration_sec"

    const val CONTENT_ID = "content_id"
    const val CONTENT_TYPE = "content_type"
    const val CATEGORY_ID = "category_id"
    const val TARGET_ID = "target_id"

    const val VIDEO_DURATION_SEC = "video_duration_sec"
    const val PLAY_PROGRESS = "play_progress"
    const val PLAY_DURATION_SEC = "play_duration_sec"

    const val PLAYER_ID = "player_id"
    const val PLAYER_NAME = "player_name"
    const val SERIES_ID = "series_id"
    const val EVENT_CANONICAL_ID = "event_canonical_id"
    const val EVENT_STATUS = "event_status"
    const val EVENT_TYPE = "event_type"
    const val EVENT_LEVEL = "event_level"
    const val YEAR = "year"
    const val CITY = "city"

    const val KEYWORD = "keyword"
    const val SEARCH_TYPE = "search_type"
    const val RESULT_TYPE = "result_type"
    const val RESULT_ID = "result_id"

    /**
     * The constant name and its value differ, so CONTENT_COMMENT sends the key comment_reply_id.
     */
    const val COMMENT_ID = "comment_reply_id"
    const val SHARE_CHANNEL = "share_channel"
    const val LIVE_SESSION_ID = "live_session_id"
    const val LOGIN_METHOD = "login_method"
    const val REGISTER_METHOD = "register_method"

    const val SCORE_A = "score_a"
    const val SCORE_B = "score_b"
    const val BIZ_TYPE = "bizType"
    const val LANDING_PAGE_TYPE = "landingPageType"
    const val BIZ_ID = "biz_id"
    const val PUSH_ID = "push_id"
    /** Concrete has_live values. */
    const val HAS_LIVE_YES = "在直播"
    /**
     * These are the only two values defined for HAS_LIVE, which MATCH_CLICK and MATCH_SHARE
     * require.
     */
    const val HAS_LIVE_NO = "不在直播"

    /**
     * Thirteen keys, none of which appears in any contract in UmengEventContracts, so they stay
     * separate from per-event properties.
     */
    val COMMON_PROPERTIES: Set<String> = setOf(
        ANONYMOUS_ID,
        DEVICE_ID,
        PLATFORM,
        APP_VERSION,
        MANUFACTURER,
        MANUFACTURER_MODEL,
        X_OS_VERSION,
        OS_VERSION,
        CHANNEL,
        NETWORK_TYPE,
        PAGE_ID,
        SESSION_ID,
        EVENT_TIME
    )
}
