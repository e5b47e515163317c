/*
 * Lists the canonical page ids that UmengPageMapper normalizes page names to, plus OTHER as a
 * fallback for source pages.
 */
package com.brivirio.billiard.core.analytics

internal object UmengPages {
    const val HOME = "home"
    const val ARTICLE_DETAIL = "article_detail"
    const val VIDEO_DETAIL = "video_detail"
    const val MATCH_LIST = "match_list"
    const val MATCH_LIVE = "match_live"
    const val MATCH_DETAIL = "match_detail"
    const val TOURNAMENT_LIST = "tournament_list"
    const val TOURNAMENT_DETAIL = "tournament_detail"
    const val PLAYER_LIST = "player_list"
    const val PLAYER_DETAIL = "player_detail"
    const val SEARCH_RESULT = "search_result"
    const val VIEW_HISTORY = "view_history"
    const val REMINDER_BOOK = "reminder_book"
    const val CHAT_ROOM = "chat_room"
    const val OTHER = "other"

    /**
     * Holds all 14 ids except OTHER, so toPageId maps "other" to null while toSourcePageId keeps
     * it. MATCH_LIVE, MATCH_DETAIL, CHAT_ROOM and TOURNAMENT_DETAIL have no alias and are reached
     * only when the input already matches them.
     */
    val ALL: Set<String> = setOf(
        HOME,
        ARTICLE_DETAIL,
        VIDEO_DETAIL,
        MATCH_LIST,
        MATCH_LIVE,
        MATCH_DETAIL,
        CHAT_ROOM,
        TOURNAMENT_LIST,
        TOURNAMENT_DETAIL,
        PLAYER_LIST,
        PLAYER_DETAIL,
        SEARCH_RESULT,
        VIEW_HISTORY,
        REMINDER_BOOK
    )
}
